(function () {
    function reportImages() {
        try {
            var found = [];
            for (var i = 0; i < document.images.length && found.length < 100; i++) {
                var src = document.images[i].currentSrc || document.images[i].src;
                if (src && src.indexOf('http') === 0 && found.indexOf(src) < 0) {
                    found.push(src);
                }
            }
            if (found.length > 0) {
                window.JSWebViewInterface.show('GetContentImage', found.join('$'));
            }
        } catch (e) {
        }
    }
    if (document.readyState === 'complete') {
        reportImages();
    } else {
        window.addEventListener('load', reportImages);
    }
})();

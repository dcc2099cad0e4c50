(function () {
    function allowZoom() {
        var meta = document.querySelector('meta[name="viewport"]');
        if (meta) {
            meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=10.0, user-scalable=yes';
        }
    }
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', allowZoom);
    } else {
        allowZoom();
    }
})();

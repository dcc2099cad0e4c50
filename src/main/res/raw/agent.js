(function () {
    function desktopWidth() {
        var meta = document.querySelector('meta[name="viewport"]');
        if (!meta) {
            meta = document.createElement('meta');
            meta.name = 'viewport';
            (document.head || document.documentElement).appendChild(meta);
        }
        meta.content = 'width=1024';
    }
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', desktopWidth);
    } else {
        desktopWidth();
    }
})();

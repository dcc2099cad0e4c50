(function () {
    var meta = document.querySelector('meta[name="viewport"]');
    if (meta && meta.content) {
        window.JSWebViewInterface.show('PrisaRio_Web_Support_Zoom', meta.content);
    }
})();

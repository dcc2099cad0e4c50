(function () {
    var ids = ['prisario-reader-view', 'prisario-reader-style', 'prisario-reader-force'];
    for (var i = 0; i < ids.length; i++) {
        var node = document.getElementById(ids[i]);
        if (node && node.parentNode) {
            node.parentNode.removeChild(node);
        }
    }
    document.documentElement.style.overflow = '';
    window.__prisario_reader_active__ = false;
})();

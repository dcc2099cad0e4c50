(function () {
    try {
        if (document.getElementById('prisario-reader-view')) {
            return;
        }
        var saved = sessionStorage.getItem('__prisario_reader__' + location.href);
        if (!saved) {
            return;
        }
        var state = JSON.parse(saved);
        var style = document.createElement('style');
        style.id = 'prisario-reader-style';
        style.textContent = state.style;
        (document.head || document.documentElement).appendChild(style);
        var view = document.createElement('div');
        view.id = 'prisario-reader-view';
        view.innerHTML = state.html;
        document.documentElement.appendChild(view);
        document.documentElement.style.overflow = 'hidden';
        window.__prisario_reader_active__ = true;
    } catch (e) {
    }
})();

function prisarioReaderEscape(text) {
    var div = document.createElement('div');
    div.textContent = text;
    return div.innerHTML;
}
/** Shows the reader overlay and remembers it for this tab session, so it comes back on return. */
function prisarioReaderShow(cssVars, css, title, html) {
    var state = {
        style: cssVars + '\n' + css,
        html: '<div class="prisario-reader-body"><h1 class="prisario-reader-title">' + prisarioReaderEscape(title)
            + '</h1>' + html + '</div>'
    };
    prisarioReaderApply(state);
    try {
        sessionStorage.setItem('__prisario_reader__' + location.href, JSON.stringify(state));
    } catch (e) {
    }
}
function prisarioReaderApply(state) {
    var style = document.getElementById('prisario-reader-style');
    if (!style) {
        style = document.createElement('style');
        style.id = 'prisario-reader-style';
        (document.head || document.documentElement).appendChild(style);
    }
    style.textContent = state.style;
    var view = document.getElementById('prisario-reader-view');
    if (!view) {
        view = document.createElement('div');
        view.id = 'prisario-reader-view';
        document.documentElement.appendChild(view);
    }
    view.innerHTML = state.html;
    document.documentElement.style.overflow = 'hidden';
    window.__prisario_reader_active__ = true;
}

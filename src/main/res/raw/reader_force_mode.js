(function () {
    if (document.getElementById('prisario-reader-force')) {
        return;
    }
    var style = document.createElement('style');
    style.id = 'prisario-reader-force';
    style.textContent = 'body { max-width: 800px !important; margin: 0 auto !important; padding: 16px !important;'
        + ' font-size: 18px !important; line-height: 1.6 !important; }'
        + ' img, video { max-width: 100% !important; height: auto !important; }';
    (document.head || document.documentElement).appendChild(style);
})();

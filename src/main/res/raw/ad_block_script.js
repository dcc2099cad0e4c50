(function () {
    var marks = String.raw`PRISARIO_AD_MARK`;
    var style = document.getElementById('prisario-ad-block');
    if (!style) {
        style = document.createElement('style');
        style.id = 'prisario-ad-block';
        (document.head || document.documentElement).appendChild(style);
    }
    style.textContent = marks + ' { display: none !important; }';
})();

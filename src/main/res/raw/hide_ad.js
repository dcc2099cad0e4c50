(function () {
    try {
        var selectors = ['ins.adsbygoogle', 'iframe[src*="doubleclick.net"]', 'iframe[src*="googlesyndication.com"]',
            'div[id^="google_ads_"]', 'div[id^="div-gpt-ad"]', '[class*="ad-banner"]', '[id*="ad-banner"]'];
        for (var i = 0; i < selectors.length; i++) {
            var nodes = document.querySelectorAll(selectors[i]);
            for (var j = 0; j < nodes.length; j++) {
                nodes[j].style.setProperty('display', 'none', 'important');
            }
        }
    } catch (e) {
    }
})();

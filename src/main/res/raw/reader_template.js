(function () {
    try {
        if (document.getElementById('prisario-reader-view')) {
            return true;
        }
        var article = prisarioReaderExtract();
        if (!article || !article.content) {
            return false;
        }
        prisarioReaderShow('__CSS_VARS__', '__CSS__', article.title, article.content);
        return true;
    } catch (e) {
        return false;
    }
})();

(function () {
    var meta = document.querySelector('meta[name="theme-color"]');
    return meta && meta.content ? meta.content : null;
})();

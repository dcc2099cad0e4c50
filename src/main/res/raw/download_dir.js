(function () {
    window.__prisarioBlobs = window.__prisarioBlobs || {};
})();

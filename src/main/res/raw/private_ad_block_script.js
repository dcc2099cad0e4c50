(function () {
    var marks = String.raw`PRISARIO_AD_MARK`.split(',');
    for (var i = 0; i < marks.length; i++) {
        try {
            var nodes = document.querySelectorAll(marks[i]);
            for (var j = 0; j < nodes.length; j++) {
                nodes[j].parentNode.removeChild(nodes[j]);
            }
        } catch (e) {
        }
    }
})();

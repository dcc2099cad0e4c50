function prisarioReaderableRoot() {
    return document.body || document.documentElement;
}
function prisarioReaderableMinContentLength() {
    return 140;
}
function prisarioIsUnlikely(node) {
    var name = ((node.className && node.className.baseVal === undefined ? node.className : '') + ' ' + (node.id || '')).toLowerCase();
    return /comment|footer|header|menu|nav|sidebar|sponsor|banner|popup|social|related/.test(name)
        && !/article|content|main|body|post|story/.test(name);
}
function prisarioIsVisible(node) {
    return !node.hidden && (!node.style || node.style.display !== 'none') && node.offsetParent !== null;
}
/** True when the page holds enough visible paragraph text to be read as an article. */
function isProbablyReaderable(root, options) {
    var minScore = (options && options.minScore) || 20;
    var minLength = (options && options.minContentLength) || 140;
    var nodes = root.querySelectorAll('p, pre, article');
    var score = 0;
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        if (!prisarioIsVisible(node) || prisarioIsUnlikely(node)) {
            continue;
        }
        var length = node.textContent.trim().length;
        if (length < minLength) {
            continue;
        }
        score += Math.sqrt(length - minLength);
        if (score > minScore) {
            return true;
        }
    }
    return false;
}
/** The page's article: its title and the cleaned HTML of the element holding most paragraph text. */
function prisarioReaderExtract() {
    var paragraphs = document.querySelectorAll('p, pre');
    var best = null;
    var bestScore = 0;
    var scores = [];
    for (var i = 0; i < paragraphs.length; i++) {
        var p = paragraphs[i];
        if (prisarioIsUnlikely(p)) {
            continue;
        }
        var length = p.textContent.trim().length;
        if (length < 25) {
            continue;
        }
        var ancestors = [p.parentElement, p.parentElement ? p.parentElement.parentElement : null];
        for (var j = 0; j < ancestors.length; j++) {
            var node = ancestors[j];
            if (!node || node === document.documentElement) {
                continue;
            }
            var entry = null;
            for (var k = 0; k < scores.length; k++) {
                if (scores[k].node === node) {
                    entry = scores[k];
                    break;
                }
            }
            if (!entry) {
                entry = {node: node, score: 0};
                scores.push(entry);
            }
            entry.score += (1 + Math.min(Math.floor(length / 100), 3)) / (j + 1);
            if (entry.score > bestScore) {
                bestScore = entry.score;
                best = node;
            }
        }
    }
    if (!best) {
        return null;
    }
    var content = best.cloneNode(true);
    var junk = content.querySelectorAll('script, style, noscript, iframe, form, button, input, select, textarea, nav, aside, footer');
    for (var n = 0; n < junk.length; n++) {
        if (junk[n].parentNode) {
            junk[n].parentNode.removeChild(junk[n]);
        }
    }
    var heading = document.querySelector('h1');
    var title = document.title || (heading ? heading.textContent.trim() : '');
    return {title: title, content: content.innerHTML};
}

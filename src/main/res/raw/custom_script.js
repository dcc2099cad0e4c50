(function () {
    function reportImages() {
        try {
            var found = [];
            for (var i = 0; i < document.images.length && found.length < 100; i++) {
                var src = document.images[i].currentSrc || document.images[i].src;
                if (src && src.indexOf('http') === 0 && found.indexOf(src) < 0) {
                    found.push(src);
                }
            }
            if (found.length > 0) {
                window.JSWebViewInterface.show('GetContentImage', found.join('$'));
            }
        } catch (e) {
        }
    }
    if (document.readyState === 'complete') {
        reportImages();
    } else {
        window.addEventListener('load', reportImages);
    }
})();
(function () {
    if (window.fillSite) {
        return;
    }
    var focused = null;
    function isField(el) {
        return (el.tagName === 'INPUT' || el.tagName === 'TEXTAREA')
            && !/^(hidden|submit|button|reset|checkbox|radio|file|image|range|color)$/i.test(el.type);
    }
    // What autofill matches the field by; a card number field often has type tel, so tel is left out.
    function identity(el) {
        var type = (el.type || '').toLowerCase();
        return [el.name, el.id, el.placeholder, el.getAttribute('autocomplete'), type === 'tel' ? '' : type]
            .join(' ').trim();
    }
    function setValue(el, value) {
        var proto = el.tagName === 'TEXTAREA' ? HTMLTextAreaElement.prototype : HTMLInputElement.prototype;
        Object.getOwnPropertyDescriptor(proto, 'value').set.call(el, value);
        el.dispatchEvent(new Event('input', {bubbles: true}));
        el.dispatchEvent(new Event('change', {bubbles: true}));
    }
    document.addEventListener('focusin', function (event) {
        if (isField(event.target)) {
            focused = event.target;
            window.JSWebViewInterface.show('AutoFillText', identity(focused));
        }
    }, true);
    // The user field is the focused one, or the field before the form's first password field.
    window.fillSite = function (user, password) {
        var inputs = ((focused && focused.form) || document).querySelectorAll('input');
        var userField = null;
        var passwordField = null;
        for (var i = 0; i < inputs.length && !passwordField; i++) {
            if (inputs[i].type === 'password') {
                passwordField = inputs[i];
            } else if (isField(inputs[i])) {
                userField = inputs[i];
            }
        }
        if (focused && focused.type !== 'password') {
            userField = focused;
        }
        if (userField) {
            setValue(userField, user);
        }
        if (passwordField) {
            setValue(passwordField, password);
        }
    };
    window.fillSelectedInput = function (value) {
        if (focused) {
            setValue(focused, value);
        }
    };
})();

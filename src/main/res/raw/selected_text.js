(function () {
    var text = '';
    try {
        text = String(window.getSelection()).trim();
    } catch (e) {
    }
    window.JSWebViewInterface.show('Get_Selected_Text', text ? text : 'PrisaRio_Get_Selected_Text_Invalid');
})();

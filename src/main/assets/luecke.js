// Gap text (Lueckentext) helper for the app's WebView. The app puts "var courseId = <id>;" in front
// of this script and the gap text inside <form id="gaptextform">. What is typed is kept per page in
// the local storage; onca.getFormData hands the form to the app through AndroidApp.receiveString.
var onca = (function () {
    var storeKey = "onca.luecke." + courseId;

    function fields() {
        var form = document.getElementById("gaptextform");
        return form ? form.querySelectorAll("input, select, textarea") : [];
    }

    function nameOf(field, i) {
        return field.name || ("gap" + (i + 1));
    }

    // The form as an object {name: value}.
    function read() {
        var values = {};
        var list = fields();
        for (var i = 0; i < list.length; i++) {
            values[nameOf(list[i], i)] = list[i].value;
        }
        return values;
    }

    function save() {
        try {
            window.localStorage.setItem(storeKey, JSON.stringify(read()));
        } catch (e) {
        }
    }

    function restore() {
        var stored = null;
        try {
            stored = JSON.parse(window.localStorage.getItem(storeKey));
        } catch (e) {
        }
        var list = fields();
        for (var i = 0; i < list.length; i++) {
            if (stored && stored[nameOf(list[i], i)] !== undefined) {
                list[i].value = stored[nameOf(list[i], i)];
            }
            list[i].addEventListener("input", save);
        }
        var form = document.getElementById("gaptextform");
        if (form) {
            form.addEventListener("submit", function (event) {
                event.preventDefault();
            });
        }
    }

    document.addEventListener("DOMContentLoaded", restore);

    return {
        // Returns the form as JSON text {"name": "value", ...}. send: also hand it to the app;
        // addEditState: mark the filled fields as entered (class "hc").
        getFormData: function (send, addEditState) {
            var list = fields();
            if (addEditState) {
                for (var i = 0; i < list.length; i++) {
                    if (list[i].value) {
                        list[i].className += " hc";
                    }
                }
            }
            save();
            var data = JSON.stringify(read());
            if (send && window.AndroidApp) {
                AndroidApp.receiveString(data);
            }
            return data;
        },

        // Forgets what was typed on this page.
        clearStore: function () {
            try {
                window.localStorage.removeItem(storeKey);
            } catch (e) {
            }
        }
    };
})();

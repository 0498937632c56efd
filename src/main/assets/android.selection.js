/*
 * Selection and highlighting of the article page. The app's BTWebView calls these functions and
 * gets the answers through its "TextSelection" bridge. Needs jquery.js, rangy-core.js,
 * rangy-serializer.js and search.js.
 */
var android = android || {};

android.selection = {

    /** The word the selection started from. */
    anchor: null,

    selectionMode: false,

    bridge: function() {
        return window.TextSelection || null;
    },

    /**
     * A long press at (x, y), in CSS pixels of the viewport: selects the word there, or, while a
     * selection is shown, stretches it from its first word to that word.
     */
    longTouch: function(x, y) {
        var word = search.wordRangeAt(x, y);
        if (!word) {
            return;
        }
        var self = android.selection;
        var range = word;
        if (self.selectionMode && self.anchor) {
            var a = self.anchor;
            range = rangy.createRange();
            if (rangy.dom.comparePoints(a.startContainer, a.startOffset, word.startContainer, word.startOffset) <= 0) {
                range.setStartAndEnd(a.startContainer, a.startOffset, word.endContainer, word.endOffset);
            } else {
                range.setStartAndEnd(word.startContainer, word.startOffset, a.endContainer, a.endOffset);
            }
        } else {
            self.anchor = word;
            self.selectionMode = true;
            if (self.bridge()) {
                self.bridge().startSelectionMode();
            }
        }
        rangy.getSelection().setSingleRange(range);
        self.selectionChanged();
    },

    /** Reports the selected text, its left and right edges and its serialized range. */
    selectionChanged: function() {
        var sel = rangy.getSelection();
        if (sel.rangeCount == 0 || sel.isCollapsed || !android.selection.bridge()) {
            return;
        }
        var left = 0, right = 0;
        if (window.getSelection && window.getSelection().rangeCount > 0) {
            var rect = window.getSelection().getRangeAt(0).getBoundingClientRect();
            left = rect.left;
            right = rect.right;
        }
        android.selection.bridge().selectionChanged(sel.toString(), String(left), String(right),
                rangy.serializeSelection(sel, true));
    },

    clearSelection: function() {
        rangy.getSelection().removeAllRanges();
        android.selection.anchor = null;
        android.selection.selectionMode = false;
        if (android.selection.bridge()) {
            android.selection.bridge().endSelectionMode();
        }
    },

    /**
     * Marks the selection, restored from its serialized form when one is given, with highlight
     * spans, then hands the page's HTML to the app.
     */
    highlight: function(serialized) {
        var sel = rangy.getSelection();
        if (serialized && rangy.canDeserializeSelection(serialized)) {
            sel = rangy.deserializeSelection(serialized);
        }
        if (sel.rangeCount == 0 || sel.isCollapsed) {
            return;
        }
        var range = sel.getRangeAt(0);
        // The parts are collected before any text node is split.
        var parts = [];
        $.each(range.getNodes([3]), function(i, node) {
            var start = (node == range.startContainer) ? range.startOffset : 0;
            var end = (node == range.endContainer) ? range.endOffset : node.length;
            if (end > start && /\S/.test(node.data.substring(start, end))) {
                parts.push({ node: node, start: start, end: end });
            }
        });
        $.each(parts, function(i, part) {
            var node = part.node;
            if (part.end < node.length) {
                node.splitText(part.end);
            }
            if (part.start > 0) {
                node = node.splitText(part.start);
            }
            $(node).wrap('<span class="highlight" style="background-color: #FFFF00;"></span>');
        });
        android.selection.clearSelection();
        if (android.selection.bridge()) {
            android.selection.bridge().highlighted(document.documentElement.outerHTML);
        }
    }
};

window.onerror = function(message) {
    if (android.selection.bridge()) {
        android.selection.bridge().jsError(String(message));
    }
};

$(function() {
    rangy.init();
    if (android.selection.bridge()) {
        android.selection.bridge().setContentWidth($(document).width());
    }
});

/*
 * Text search helpers of the article page: they find the word at a point of the page, for
 * android.selection.js. Needs rangy-core.js.
 */
var search = {

    /** Characters that end a word. */
    separators: /[\s.,;:!?"()\[\]{}\u201C\u201D\u2014]/,

    /**
     * Returns a rangy range around the word under the viewport point (x, y) in CSS pixels, or
     * null when no word is there.
     */
    wordRangeAt: function(x, y) {
        var node = null, offset = 0;
        if (document.caretRangeFromPoint) {
            var caret = document.caretRangeFromPoint(x, y);
            if (caret) {
                node = caret.startContainer;
                offset = caret.startOffset;
            }
        } else if (document.caretPositionFromPoint) {
            var position = document.caretPositionFromPoint(x, y);
            if (position) {
                node = position.offsetNode;
                offset = position.offset;
            }
        }
        if (!node || node.nodeType != 3) {
            return null;
        }
        var text = node.data;
        var start = offset, end = offset;
        while (start > 0 && !search.separators.test(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length && !search.separators.test(text.charAt(end))) {
            end++;
        }
        if (start == end) {
            return null;
        }
        var range = rangy.createRange();
        range.setStartAndEnd(node, start, node, end);
        return range;
    }
};

/** Stand-in for brigadier Suggestion: a text proposed to replace input from start to end. */
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, int end, String text) {
    public String getText() {
        return text;
    }
}

/*
 * A button that holds a boolean and shows the untranslated label followed by a check or a cross,
 * each with its own formatting. Pressing it flips the value, rebuilds the message and passes the
 * new value to onToggle. setValue changes the value and display without calling onToggle.
 */
package net.seltefen.tales.client.ui;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_4185;

/**
 * Bouton a bascule "Label : ✔ / ✘".
 */
@Environment(EnvType.CLIENT)
public final class ToggleButton extends class_4185 {
    private final String label;
    private final Consumer<Boolean> onToggle;
    private boolean value;

    public ToggleButton(int x, int y, int width, int height, String label, boolean initial,
                        Consumer<Boolean> onToggle) {
        // The press handler casts its button back to ToggleButton, because the lambda cannot use
        // this before the super call.
        super(x, y, width, height, message(label, initial), b -> ((ToggleButton) b).toggle(), class_4185.field_40754);
        this.label = label;
        this.onToggle = onToggle;
        this.value = initial;
    }

    public boolean value() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
        this.method_25355(message(label, value));
    }

    private void toggle() {
        setValue(!value);
        // onToggle may be null, in which case the button only changes its own display.
        if (onToggle != null) onToggle.accept(value);
    }

    private static class_2561 message(String label, boolean on) {
        return class_2561.method_43470(label + " : ").method_10852(class_2561.method_43470(on ? "✔" : "✘")
                .method_27692(on ? class_124.field_1060 : class_124.field_1061));
    }
}

// Stand-in for Minecraft's chat screen (class_408): a plain input line at the bottom.
package net.minecraft;

public class class_408 extends class_437 {
    private final String initialText;

    public class_408(String initialText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.initialText = initialText == null ? "" : initialText;
    }

    @Override
    protected void method_25426() {
        class_342 input = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43473());
        input.method_1858(false);
        input.method_1880(256);
        input.method_1852(initialText);
        method_25395(method_37063(input));
    }

    /** The world stays visible behind the chat line. */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }
}

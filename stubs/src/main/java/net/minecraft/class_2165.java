/** Stand-in for Minecraft 1.21.1 CommandOutput (class_2165): where a command source's messages go. */
package net.minecraft;

public interface class_2165 {
    void method_43496(class_2561 message);

    boolean method_9200();

    boolean method_9202();

    boolean method_9201();

    default boolean method_36320() {
        return false;
    }
}

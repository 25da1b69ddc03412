// Stand-in for Minecraft 1.21.1 (class_1661 = PlayerInventory): 36 main slots + off hand; insertStack merges, then fills empty slots.
package net.minecraft;

public class class_1661 {
    /**
     * There are no armor slots here, while vanilla also keeps four of them beside main and off
     * hand.
     */
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    public int field_7545;

    /**
     * Vanilla increments a change counter here, while this stub records nothing.
     */
    public void method_5431() {}

    public class_1799 method_7391() { return field_7547.get(field_7545); }

    /** Stand-in extra: puts a stack in the selected main slot. */
    public void standinSetMainHand(class_1799 stack) { field_7547.set(field_7545, stack); }

    /** insertStack: shrinks the stack by what fits; true when all of it fitted. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        mergeInto(field_7547, field_7545, stack);
        mergeInto(field_7544, 0, stack);
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) mergeInto(field_7547, i, stack);
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack.method_7971(Math.min(stack.method_7947(), stack.method_7914())));
            }
        }
        return stack.method_7960();
    }

    private static void mergeInto(class_2371<class_1799> slots, int index, class_1799 stack) {
        class_1799 slot = slots.get(index);
        if (stack.method_7960() || slot.method_7960() || !class_1799.method_31577(slot, stack)) return;
        int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
        if (moved <= 0) return;
        slot.method_7939(slot.method_7947() + moved);
        stack.method_7934(moved);
    }
}

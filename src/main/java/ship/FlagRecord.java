/*
 * Message that pairs a flag name with its boolean value.
 */
package ship;

public class FlagRecord
extends Message {
    public String name;
    public boolean value;

    public FlagRecord() {
    }

    public FlagRecord(String name, boolean value) {
        this.value = value;
        this.name = name;
    }
}

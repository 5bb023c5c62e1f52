/*
 * Message that carries a single name.
 */
package ship;

public class NamedRecord
extends Message {
    public String name;

    public NamedRecord(String name) {
        this.name = name;
    }

    public NamedRecord() {
    }
}

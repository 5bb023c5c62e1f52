/*
 * Carries the old and new player names for a rename.
 */
package ship;

public class RenameRequest extends Message2 {
  public String oldName;
  public String newName;
  public RenameRequest() {
  }
  public RenameRequest(String oldName, String newName) {
    this.oldName = oldName;
    this.newName = newName;
  }
}

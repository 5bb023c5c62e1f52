/*
 * Registration result for the client; message stays null unless a failure sets it.
 */
package ship;

public class RegisterResponse extends Message2 {
  public boolean success = false;
  public String message;
  public RegisterResponse() {

  }
  public RegisterResponse(boolean success) {
    this.success = success;
  }
}

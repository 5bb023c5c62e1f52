/*
 * Carries a login result to the client: a success flag and a message, empty by default.
 */
package ship;

public class LoginResponse extends Message2 {
  public boolean success = false;
  public String message = "";
  public LoginResponse() {
  }
  public LoginResponse(boolean success, String message) {
    this.success = success;
    this.message = message;
  }
}

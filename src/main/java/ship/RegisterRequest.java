/*
 * Registration request: login, password, settings text and client version; the second constructor
 * stores the race's toString text in settings.
 */
package ship;

public class RegisterRequest extends Message2 {
  public String login;
  public String password;
  public String settings;
  public String clientVersion;
  public RegisterRequest() {
  }
  public RegisterRequest(String login, String password, Race race, String clientVersion) {
    this.login = login;
    this.password = password;
    this.settings = race.toString();
    this.clientVersion = clientVersion;
  }
}

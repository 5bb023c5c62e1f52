/*
 * Carries a login, a password and a client version string, all unset by default.
 */
package ship;

public class LoginRequest extends Message2
{
	public String login;
	public String password;
	public String clientVersion;


	public LoginRequest()
	{
	}
}

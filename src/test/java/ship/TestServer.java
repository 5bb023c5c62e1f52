package ship;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import tk.renvivex.spaceteamserver.GameConfig;

/**
 * Starts the real server (new GameConfig(), as Main does) in the test's working folder, a copy of server/ that the
 * build makes, on a free port written into its settings.txt; and plays the game client's part with Kryonet clients
 * on 127.0.0.1 that register the server's classes through NetworkServer2.register.
 */
public class TestServer
{
	/**
	 * Chosen anew by each start and read by every TestClient that connects afterwards.
	 */
	public static int port;

	public static void start() throws Exception
	{
		// what an earlier test class's server wrote
		deleteTree(new File("DataBase"));
		for (String name : new String[] { GameConfig.ACCOUNTS_FILE, GameConfig.BANNED_PLAYERS_FILE, GameConfig.BANNED_IPS_FILE, GameConfig.MUTED_PLAYERS_FILE })
			new File(name).delete();
		// Port 0 lets the system pick a free port; the socket is closed again so the server can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		Path settings = Path.of(GameConfig.SETTINGS_FILE);
		// Only an existing SERVER_PORT line is rewritten; without one the server keeps the port
		// its file already names.
		Files.writeString(settings, Files.readString(settings).replaceAll("SERVER_PORT=\\d+", "SERVER_PORT=" + port));
		Thread thread = new Thread(GameConfig::new, "server");
		// Daemon, so the server thread never keeps the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		long end = System.currentTimeMillis() + 30000;
		while (!GameConfig.isGameRunning())
		{
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the server did not start");
			Thread.sleep(50);
		}
	}

	static void deleteTree(File file)
	{
		// listFiles gives null for a plain file or a missing path, so those are just deleted;
		// failed deletes are ignored.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	/** A game client: what the server sends it is queued for the test to read */
	public static class TestClient extends Listener
	{
		/**
		 * Write buffer 15*1024*4 = 61440 bytes, object buffer 5*1024*6 = 30720 bytes.
		 */
		public final Client client = new Client(15 * 1024 * 4, 5 * 1024 * 6);
		public final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

		public TestClient() throws IOException
		{
			// Kryo numbers classes in registration order, so this must run before connect and
			// match the server's list.
			NetworkServer2.register(client.getKryo());
			client.addListener(this);
			client.start();
			// Blocks up to five seconds, TCP and UDP on the same port; throws IOException while
			// nothing listens there.
			client.connect(5000, "127.0.0.1", port, port);
		}

		@Override
		public void received(Connection connection, Object object)
		{
			// Kryonet's keep-alives and pings are dropped so that await sees only game messages.
			if (!(object instanceof FrameworkMessage))
				received.add(object);
		}

		public void send(Object message)
		{
			client.sendTCP(message);
		}

		/** The next message of this type, skipping the others; fails after ten seconds */
		public <T> T await(Class<T> type) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 10000;
			for (long left; (left = end - System.currentTimeMillis()) > 0;)
			{
				// Waits only for the time still left; a null from a timeout fails isInstance, and
				// other types are discarded.
				Object object = received.poll(left, TimeUnit.MILLISECONDS);
				if (type.isInstance(object))
					return type.cast(object);
			}
			throw new AssertionError("no " + type.getSimpleName() + " arrived");
		}

		/** Registers and logs in a new player; returns its login answer */
		public LoginResponse join(String name) throws InterruptedException
		{
			send(new RegisterRequest(name, "secret", GameConfig.parseRace("HUMAN"), GameConfig.getServerVersion()));
			// The register answer is not checked; a failed registration shows up in the login
			// answer.
			await(RegisterResponse.class);
			LoginRequest login = new LoginRequest();
			login.login = name;
			login.password = "secret";
			login.clientVersion = GameConfig.getServerVersion();
			send(login);
			return await(LoginResponse.class);
		}
	}
}

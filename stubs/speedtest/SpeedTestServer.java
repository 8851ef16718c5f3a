/*
 * Stand-in for the speed test server the app uses (speedtest.tele2.net, not reachable here): an FTP
 * server on 127.0.0.1 with an anonymous user that may write, a large file to download (100MB.zip)
 * and an upload folder; the app's ping opens a connection to the same port. Point the app's
 * speed_test_server setting (DataRepository.speedTestServer) at getAddress().
 * Not part of the app: ftpserver-core is a provided dependency.
 */
package speedtest;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;

public final class SpeedTestServer implements AutoCloseable {
    private static final long DOWNLOAD_SIZE = 100L * 1024 * 1024;

    private final FtpServer server;
    private final Listener listener;
    private final File root;

    private SpeedTestServer(FtpServer server, Listener listener, File root) {
        this.server = server;
        this.listener = listener;
        this.root = root;
    }

    /** Starts the server on 127.0.0.1 at the port, or at a free one for 0. */
    public static SpeedTestServer start(int port) throws Exception {
        File root = Files.createTempDirectory("speedtest").toFile();
        new File(root, "upload").mkdirs();
        // The download is 100 × 1024 × 1024 = 104,857,600 bytes of unwritten space, not a zip
        // archive.
        try (RandomAccessFile file = new RandomAccessFile(new File(root, "100MB.zip"), "rw")) {
            file.setLength(DOWNLOAD_SIZE);
        }

        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        Listener listener = listenerFactory.createListener();

        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(root.getAbsolutePath());
        anonymous.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(anonymous);

        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(true);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener);
        factory.setUserManager(users);
        factory.setConnectionConfig(connections.createConnectionConfig());
        FtpServer server = factory.createServer();
        server.start();
        return new SpeedTestServer(server, listener, root);
    }

    /** The value for the app's speed_test_server setting. */
    public String getAddress() {
        return "127.0.0.1:" + listener.getPort();
    }

    @Override
    public void close() {
        server.stop();
        deleteAll(root);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    /** Runs the server until the process is stopped: the port is the first argument, 2121 by default. */
    public static void main(String[] args) throws Exception {
        SpeedTestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 2121);
        System.out.println("Speed test server at " + server.getAddress());
        Thread.currentThread().join();
    }
}

package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the transfer partner: the other device on the Wi-Fi network that receives a project
 * from the app's ProjectTransferDialog (an outside device). It speaks the protocol the app's code
 * fixes (com.dravalor.android.mxprojecttransfer, com.dravalor.filetransfer):
 * <ol>
 * <li>It listens for the app's search on the group address and port (UDP, bound with SO_REUSEADDR):
 * 4 header bytes, then {@code <mobile_sync><request id="EchoRequest"><token/><name/><port/></request></mobile_sync>}.</li>
 * <li>It answers each search to the sender's address on the same port: 4 zero header bytes and its
 * device name, terminated by \0 (the app reads at most 26 bytes).</li>
 * <li>After the first search it pulls the project from the app's HTTP server at the sender's address and the echo's port:
 * {@code GET /get_project?token=T} (the file list), {@code &part=<name>} for each file (saved into
 * its folder, length checked against the list), then {@code &done=1}.</li>
 * </ol>
 * The app reaches it on this machine with the system property mxprojecttransfer.group=127.0.0.2:
 * the stand-in binds 127.0.0.2:6666, which is more specific than the app's wildcard listener, and
 * answers to 127.0.0.1:6666. By hand:
 * {@code java -cp <classes dir> standin.TransferPartnerDevice 127.0.0.2 6666 <folder>}.
 */
public class TransferPartnerDevice {
	/** The id the app lists the partner under. */
	public static final String NAME = "Stand-in partner";

	private final DatagramSocket socket;
	private final File folder;
	private final List<File> received = new ArrayList<File>();
	private final CountDownLatch pulled = new CountDownLatch(1);
	private volatile String appName;
	private volatile Exception error;

	private TransferPartnerDevice(String group, int port, File folder) throws IOException {
		this.folder = folder;
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName(group), port));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true)
						answer();
				} catch (IOException e) {
					// stopped
				} finally {
					socket.close();
				}
			}
		}, "TransferPartnerDevice");
		thread.start();
	}

	/** Starts the partner: it answers the app's searches until stopped and pulls the project into folder once. */
	public static TransferPartnerDevice start(String group, int port, File folder) throws IOException {
		return new TransferPartnerDevice(group, port, folder);
	}

	/**
	 * Waits until the project has been received.
	 * @return the received files, in the order of the app's list
	 * @throws Exception what made the transfer fail
	 */
	public List<File> await(long timeoutMs) throws Exception {
		if (!pulled.await(timeoutMs, TimeUnit.MILLISECONDS))
			throw new IllegalStateException("no transfer within " + timeoutMs + " ms");
		if (error != null)
			throw error;
		return received;
	}

	/** The device name the app sent with its search. */
	public String getAppName() {
		return appName;
	}

	public void stop() {
		socket.close();
	}

	/** Answers one search; the first one is followed by the pull. */
	private void answer() throws IOException {
		byte[] buffer = new byte[4096];
		DatagramPacket echo = new DatagramPacket(buffer, buffer.length);
		socket.receive(echo);
		Element request;
		try {
			request = parse(new ByteArrayInputStream(buffer, 4, echo.getLength() - 4));
		} catch (Exception e) {
			return; // not a search
		}
		if (!"EchoRequest".equals(request.getAttribute("id")))
			return;

		// the answer: 4 header bytes, the name and its \0
		byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
		byte[] answer = Arrays.copyOf(new byte[4], 4 + name.length + 1);
		System.arraycopy(name, 0, answer, 4, name.length);
		socket.send(new DatagramPacket(answer, answer.length, echo.getAddress(), socket.getLocalPort()));

		if (pulled.getCount() > 0) {
			try {
				appName = text(request, "name");
				pull(echo.getAddress(), Integer.parseInt(text(request, "port")), text(request, "token"));
			} catch (Exception e) {
				error = e;
			}
			pulled.countDown();
		}
	}

	private void pull(InetAddress app, int httpPort, String token) throws Exception {
		String base = "http://" + app.getHostAddress() + ":" + httpPort + "/get_project?token=" + token;
		NodeList files = parse(get(base)).getElementsByTagName("file");
		for (int i = 0; i < files.getLength(); i++) {
			Element file = (Element) files.item(i);
			String fileName = file.getTextContent();
			File target = new File(folder, fileName);
			InputStream in = get(base + "&part=" + URLEncoder.encode(fileName, "UTF-8"));
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] chunk = new byte[8192];
				for (int n; (n = in.read(chunk)) > 0;)
					out.write(chunk, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (target.length() != Long.parseLong(file.getAttribute("length")))
				throw new IOException(fileName + ": " + target.length() + " of " + file.getAttribute("length") + " bytes");
			received.add(target);
		}
		get(base + "&done=1").close();
	}

	private static InputStream get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException(url + ": HTTP " + connection.getResponseCode());
		return connection.getInputStream();
	}

	/** The request element of a mobile_sync document. */
	private static Element parse(InputStream in) throws Exception {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return (Element) document.getDocumentElement().getElementsByTagName("request").item(0);
		} finally {
			in.close();
		}
	}

	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent();
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args[2]);
		folder.mkdirs();
		TransferPartnerDevice partner = start(args[0], Integer.parseInt(args[1]), folder);
		for (File file : partner.await(Long.MAX_VALUE))
			System.out.println("received " + file + " (" + file.length() + " bytes) from " + partner.getAppName());
		partner.stop();
	}
}

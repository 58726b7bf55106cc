/*
 * Starts MovementTestServer on a free local port and posts a raw SOAP envelope that calls testKNN.
 * It then expects an HTTP 200 reply naming testKNNResponse, and expects the call to have written
 * the filtered KNN report.
 */
package webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import axel.Recordings;
import util.Cons;

class MovementTestServerTest {

	@Test
	void anOperationCalledOverSoapWritesItsReports() throws Exception {
		Recordings.prepare();
		// The start creates the report folder.
		Files.delete(Paths.get(Cons.root_dir));
		int port;
		// Binding port 0 lets the system choose a free port, and the port is released before the
		// server binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String address = "http://localhost:" + port + "/MovementTest";
		// main returns once the endpoint is published, so the request below can be sent from this
		// thread.
		MovementTestServer.main(new String[] { address });

		HttpRequest request = HttpRequest.newBuilder(URI.create(address))
				.header("Content-Type", "text/xml")
				.POST(HttpRequest.BodyPublishers.ofString(
						"<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
								+ "<ns:testKNN xmlns:ns=\"http://webservice/\"/></S:Body></S:Envelope>"))
				.build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

		assertEquals(200, response.statusCode(), response.body());
		assertTrue(response.body().contains("testKNNResponse"), response.body());
		assertTrue(Files.exists(Paths.get(Cons.root_dir, "sortida_KNNClusterer_test_included_9_f.txt")));
	}
}

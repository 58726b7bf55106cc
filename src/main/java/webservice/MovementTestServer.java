package webservice;

import java.io.File;

import javax.xml.ws.Endpoint;

import util.Cons;

/**
 * Publishes MovementTest as a SOAP service at the address given as the first argument.
 */
public class MovementTestServer {

	public static void main(String[] args) {
		String address = args.length > 0 ? args[0] : "http://localhost:8080/MovementTest";
		// The operations write their reports into this folder and fail when it is missing.
		new File(Cons.root_dir).mkdirs();
		Endpoint.publish(address, new MovementTest());
		System.out.println("WSDL: " + address + "?wsdl");
	}
}

/*
 * Holds an echo message's token, device id and HTTP port and serializes them to XML. A mobile_sync
 * root wraps a request element (id EchoRequest, version 1.0) whose children are token, name and
 * port, in that order.
 */
package com.dravalor.android.mxprojecttransfer.udp.messages;

import com.dravalor.android.mxprojecttransfer.xmlcore.XMLDocument;
import com.dravalor.android.mxprojecttransfer.xmlcore.XMLNode;

public class EchoRequest {
	public final String token;
	public final String deviceId;
	public final int httpPort;
	
	public EchoRequest(String token, String deviceId,int httpPort) {
		this.token = token;
		this.deviceId = deviceId;
		this.httpPort = httpPort;
	}
	
	public String buildRequestString() {
		XMLDocument xmlDoc = new XMLDocument();
		XMLNode mobileSync = new XMLNode( "mobile_sync" );
        XMLNode request = new XMLNode( "request" );
        request.addAttribute( "id", "EchoRequest" );
        request.addAttribute( "version", "1.0" );
        // The local node shadows the token field, so the field is read through this. A null token
        // or device id leaves its node without content, so it renders as a self-closing tag.
        XMLNode token = new XMLNode("token");
        token.setContent(this.token);
        XMLNode name = new XMLNode("name");
        name.setContent(this.deviceId);
        XMLNode port = new XMLNode("port");
        port.setContent(""+this.httpPort);
        request.addChild(token);
        request.addChild(name);
        request.addChild(port);
        mobileSync.addChild(request);
        xmlDoc.setRootNode( mobileSync );

		return xmlDoc.toString();
	}
}

/*
 * SAX entity resolver that sends every external entity lookup to one configured DTD path while
 * keeping the entity's public id; with no path configured it returns null, so the parser resolves
 * entities its usual way.
 */
package galvaro;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DTDEntityResolver implements EntityResolver {
	 private String actualDTDPath;
	 
	 public DTDEntityResolver(String actualDTDPath) {
	     this.actualDTDPath = actualDTDPath;
	 }

     public InputSource resolveEntity(String publicId, String systemId)
     throws SAXException, IOException {
		 if (actualDTDPath != null) {
			  InputSource inputSource = new InputSource();
			  inputSource.setPublicId(publicId);
			  inputSource.setSystemId(actualDTDPath);	 
			  return inputSource;	 
		 }
		 return null;
     }
 }

import java.io.FileReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML-based configuration file
 */
public class ConfigReader {

	/**
	 * Only the file name is stored; nothing is read until parse runs.
	 */
	public ConfigReader(String filename) {
		this.filename=filename;
	}//constr
 

	/**
	 * parse xml-file and fill the given lists and midi setup
	 * return false on any error and set error message
	 */
	public boolean parse(ArrayList<PresetBank> banks, ArrayList<Scale> scales, ArrayList<Pitch> pitches, MidiSetup setup) {

		Document dom  = null;
  		
		try {

			//ENABLE VALIDATION
			// 1. Create a SchemaFactory that can read XML Schema w3c
      		SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

      		// 2. Load the schema file
      		Schema schema = schemaFactory.newSchema(getClass().getResource("xml/jmtorgan.xsd"));

      		// 3. Get an instance of DocumentBuilderFactory to create DocumentBuilder
      		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

      		// 4. Set the schema to factory
      		factory.setSchema(schema);

			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External general and parameter entities are turned off so that parsing reads only
			// this file and no content it points to elsewhere.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			//Using factory get an instance of document builder
			DocumentBuilder db = factory.newDocumentBuilder();
			// a file that breaks the schema is an error, as a malformed one is
			db.setErrorHandler(new DefaultHandler()
			{
				public void error(SAXParseException e) throws SAXException { throw e; }
			});

			//parse using builder to get DOM representation of the XML file
			// The reader is handed to the builder through an InputSource, and closed after parsing.
			try (FileReader s = new FileReader(filename)) {
				dom = db.parse(new InputSource(s));
			}
		} catch (org.xml.sax.SAXException se) {
			errormessage=se.toString();
			if (verbose) { 
				se.printStackTrace();
			}
		}catch(java.io.IOException ie) {
			errormessage=ie.toString();
			if (verbose) {
				ie.printStackTrace();
			}
		}catch(javax.xml.parsers.ParserConfigurationException pce) {
			errormessage=pce.toString();
			if (verbose) {
				pce.printStackTrace();
			}
		}
		// dom is still null when any of the three exceptions above was caught; errormessage then
		// holds that exception's toString text.
		if (dom==null) return false;

		//get root node
		Element rootEle = dom.getDocumentElement();

		//get all preset elements
		NodeList nl = rootEle.getElementsByTagName("preset");
		// Only the children of the first preset element are scanned. Any banks under other preset
		// elements are ignored.
		nl = nl.item(0).getChildNodes();

		for(int i=0;i<nl.getLength();i++) {

			Node subnode = nl.item(i);
			
			// getChildNodes also returns whitespace text nodes; the name check skips them.
			if (subnode.getNodeName().equals("bank")) {
				//if it is a bank element, get attributes
				int id = Integer.parseInt(subnode.getAttributes().getNamedItem("id").getNodeValue());
				String type = subnode.getAttributes().getNamedItem("type").getNodeValue();
				
				if (verbose) System.out.print("bank: "+id+" "+type);
			
				NodeList pl = subnode.getChildNodes();

				//go through child elements (name, filename)
				PresetBank bank = new PresetBank();
				// A non-numeric id throws NumberFormatException, which is not caught inside parse.
				bank.banknr=id;
				bank.type=type;
				for(int j=0;j<pl.getLength();j++) {
					Node sn = pl.item(j);
					if (sn.getNodeName().equals("name")) {
						// If name or filename appears more than once, the last one wins. If it is
						// absent, the PresetBank field keeps its initial value.
						bank.name=sn.getTextContent().trim();
					}
					if (sn.getNodeName().equals("filename")) {
						bank.filename=sn.getTextContent().trim();
					}
				}
				banks.add(bank);
				if (verbose) System.out.println(" "+bank.name+ " "+bank.filename);
			}//if bank
		}//for preset nodes
		//in case there is no preset configured, insert a default one
		if (banks.size()==0) {
			// This runs only when no bank element was found, so banks is never left empty.
			PresetBank bank = new PresetBank();
			bank.banknr=0;
			bank.name="Midi Default";
			bank.filename="";
			bank.type="default";
			banks.add(bank);
		}
		
		//get all scale elements
		nl = rootEle.getElementsByTagName("scales");
		nl = nl.item(0).getChildNodes();
		for(int i=0;i<nl.getLength();i++) {
			Node subnode = nl.item(i);
			if (subnode.getNodeName().equals("scale")) {
				//if it is a scale element, get attributes
				String id = subnode.getAttributes().getNamedItem("id").getNodeValue();
				String name = "";
				String values = "";
				NodeList pl = subnode.getChildNodes();
				//go through child elements (name, values)
				for(int j=0;j<pl.getLength();j++) {
					Node sn = pl.item(j);
					if (sn.getNodeName().equals("name")) {
						name = sn.getTextContent().trim();
					}
					if (sn.getNodeName().equals("values")) {
						values = sn.getTextContent().trim();
					}
				}//for scale node elements
				// A scale without name or values children gets empty strings for them.
				Scale scale = new Scale(name,values);
				scale.id=id;
				scales.add(scale);
				if (verbose) System.out.println("scale "+id+") "+name+"= "+values);
			}//if scale
		}//for scale nodes
		//in case scale didn't import properly, set to the default scale
		if (scales.size()==0) {
			// The fallback scale gets id "A".
			Scale scale = Scale.getDefault();
			scale.id="A";
			scales.add(scale);
		}

		//get all pitch elements
		nl = rootEle.getElementsByTagName("pitches");
		nl = nl.item(0).getChildNodes();
		for(int i=0;i<nl.getLength();i++) {
			Node subnode = nl.item(i);
			if (subnode.getNodeName().equals("pitch")) {
				//if it is a pitch element, get attributes
				Pitch pitch = new Pitch();
				// The text is not trimmed here; Double.parseDouble ignores leading and trailing
				// whitespace itself.
				pitch.value = Double.parseDouble(subnode.getTextContent());
				pitches.add(pitch);
				Node def = subnode.getAttributes().getNamedItem("default");
				if (def!=null) {
					// Only the exact value "true" marks a default, and more than one pitch may be
					// marked.
					if (def.getNodeValue().equals("true")) {
						pitch.isdefault=true;
					}
				}
			}//if pitch
		}//for pitch nodes
		//in case pitch didn't import properly, set to A4-440Hz
		if (pitches.size()==0) {
			// This fallback is 440.0 and is flagged as the default.
			pitches.add(new Pitch());
			pitches.get(0).value=440.0;
			pitches.get(0).isdefault=true;
		}

		//get midi setup elements
		nl = rootEle.getElementsByTagName("midi");
		nl = nl.item(0).getChildNodes();
		for(int i=0;i<nl.getLength();i++) {
			Node subnode = nl.item(i);
			if (subnode.getNodeName().equals("input")) {
				// If input or output is absent, setup keeps its existing value.
				setup.input = subnode.getTextContent().trim();
			}
			if (subnode.getNodeName().equals("output")) {
				setup.output= subnode.getTextContent().trim();
			}
		}//for midi nodes

		// Reaching this point means banks, scales and pitches each hold at least one entry.
		return true;
	}//parse

	public String getError() { return errormessage;	}

	private String filename = "config.xml";
	boolean verbose=false;

	private String errormessage="";
	private String phase="";
}

/*
 * Answers lookups about topics in a loaded XML document through XPath queries on doc. A selected
 * topic name and calibration site are kept as fields. Most lookups give null or a placeholder
 * until setSelectedTopic is called. getBNURI may fill in the site, which getNetworkURI,
 * getDescription and getSimilarityMapURL then use.
 */
package fi.sylevik.clime;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Node;

public class TopicSet extends XML {
	public String topic=null;
	public String calibrationSite=null;

	public TopicSet(String URL, Gui gui) {
		super(URL, gui);
	}

	public void setSelectedTopic(String topic) {
		this.topic = topic;
	}

	public String getName(int index) {
		return doc.valueOf("//Topic[@TopicCode='" + index + "']/Name");
	}


	public String getSite(int index) {
		return doc.valueOf("//Topic[@TopicCode='" + index + "']/Site");
	}

	/**
	 * Collects the Site of every Topic with the selected name in document order. Returns null when
	 * the first such Topic has an empty Site, while later empty sites are kept.
	 */
	public Vector getCalibrationSites() {
		if (topic==null)
			return null;

		Vector siteData = new Vector();

		List list  = doc.selectNodes("//Topic[Name='" + topic + "']");
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Node node = (Node) iter.next();
			String site = node.valueOf("Site");
			if (site.equals("") && siteData.size() < 1)
				return null;

			siteData.addElement(site);
		}

		return siteData;
	}

	public void setCalibrationSite(String site) {
		calibrationSite = site;
	}

	public boolean hasSites() {
		if (topic==null)
			return false;

		Vector siteData = new Vector();

		// Only the first Site element is checked
		List list  = doc.selectNodes("//Topic[Name='" + topic + "']/Site");
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Node node = (Node) iter.next();
			String site = node.getText();
			if (!site.equals("")) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * If the stored site is missing or is not among the topic's sites, the first site is stored
	 * before the lookup.
	 */
	public String getBNURI() {
		if (topic==null)
			return null;

		Vector s = getCalibrationSites();
		if (s!=null && s.size()>0 &&
				(calibrationSite==null || !s.contains(calibrationSite)))
			calibrationSite = (String) s.firstElement();

		return doc.valueOf("//Topic[Name='" + topic + "' and Site='" + calibrationSite + "']/BNURI");
	}

	public String getNetworkURI() {
		if (topic==null || calibrationSite==null)
			return null;

		return doc.valueOf("//Topic[Name='" + topic + "' and Site='" + calibrationSite + "']/NetworkXML");
	}

	public String getDescription(String variable) {

		if (topic==null || calibrationSite==null || topic.equals(""))
			return "No selection";

		String s;
		// With a variable, reads that variable's Description under the topic and site; an empty
		// result in either case becomes a placeholder text.
		if (variable==null)
			s = doc.valueOf("//Topic[Name='" + topic + "' and Site='" + calibrationSite + "']/Description");
		else
			s = doc.valueOf("//Topic[Name='" + topic + "' and Site='" + calibrationSite + "']/Variable[@Name='" + variable + "']/Description");

		if (s==null || s.equals(""))
			return "No description yet";
		else
			return s;
	}

	public String getSimilarityMapURL(String currentClimateModel) {
		if (topic==null || currentClimateModel==null)
			return null;

		String map = "SuitabilityMap" + "[@model='" + currentClimateModel + "']";
		return doc.valueOf("//Topic[Name='" + topic + "' and Site='" + calibrationSite + "']/" + map);
	}

	/**
	 * Walks topic codes 1 up to the number of Topic elements and keeps each name once, in
	 * first-seen order; code 1 is always added.
	 */
	public Vector getTopics() {
		Vector topicData = new Vector();

		for (int i=1; i<=doc.selectNodes("//Topic").size(); i++) {
			String topicName = getName(i);
			if (!topicData.contains(topicName) || i==1)
				topicData.addElement(topicName);
		}

		return topicData;
	}
}

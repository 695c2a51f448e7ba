package fi.sylevik.clime;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Node;

/** The class deal with the climate variable.xml and its selected content.
 * This class provides the data management of individual Climate variables.
 */
public class VariableSet extends XML {
  /** Selected variable.
   */
  public String variable = null;
  /** Selected scenario.
   */
  public String scenario = null;
  /** Selected season.
   */
  public String season = null;
  /** Selected climate model.
   */
  public String model = null;
  
  private int variableCount;
  private int scenarioCount;
  private int seasonCount;
  private int modelCount;
  private int mapTypeCount;

  /**
   * Instantiates a VariableSet object
   * @param URL local or Web URL
   * @param gui Gui object
   */
  public VariableSet(String URL, Gui gui){
    super(URL, gui);
    // If the file failed to load, the counts stay zero and every selection stays null.
    if (!ok) return;
    // Each selection defaults to the first entry found in the document.
    List l = doc.selectNodes("//Variable");
    variableCount = l.size();
    if (variableCount > 0) variable = ((Node) l.get(0)).getText();
    // The scenario count excludes the scenario named "C", which getScenarioList leaves out.
    Vector v = getScenarioList();
    scenarioCount = v.size();
    if (scenarioCount > 0) scenario = (String) v.elementAt(0);
    l = doc.selectNodes("//Season");
    seasonCount = l.size();
    if (seasonCount > 0) season = ((Node) l.get(0)).getText();
    l = doc.selectNodes("//ClimateModel");
    modelCount = l.size();
    if (modelCount > 0) model = ((Node) l.get(0)).getText();
    System.out.println(variableCount + " climate variables");
    System.out.println(scenarioCount + " climate scenarios");
    System.out.println(seasonCount + " seasons");
    System.out.println(modelCount + " climate models");
    
    // An empty category marks the whole set as not usable.
    if ((variableCount < 1) || (scenarioCount < 1) || (seasonCount < 1) || (modelCount < 1)) ok = false;
  }

  public void setSelectedScenario(String scenario) {
    this.scenario = scenario;
  }

  public void setSelectedModel(String model) {
    this.model = model;
  }

  public void setSelectedVariable(String variable){this.variable = variable;}

  public void setSelectedSeason(String season) {this.season = season;}

  public Rectangle2D.Double getWorld(){
    // Null before a document is loaded.
    if (doc == null) return null;
    Node boundingBox = doc.selectSingleNode("//BoundingBox");
    double minx = boundingBox.numberValueOf("@minx").doubleValue();
    double miny = boundingBox.numberValueOf("@miny").doubleValue();
    double maxx = boundingBox.numberValueOf("@maxx").doubleValue();
    double maxy = boundingBox.numberValueOf("@maxy").doubleValue();
    // The rectangle runs from the min corner with its extents. minx 20 and maxx 32 give a width of
    // 12.
    return new Rectangle2D.Double(minx,miny,maxx-minx,maxy-miny);
  }


  /** Gets the count of observation variables.
   */
  public int getVariableCount() {
    return variableCount;
  }

  /** Gets the count of observation scenaros
   */
  public int getScenarioCount() {
    return scenarioCount;
  }

  /** Gets scenario list.
   */
  public Vector getScenarioList() {
    Vector data = new Vector();
    Node node;
    // Scenario IDs are looked up as 1..count, one query per ID, and each ID must have a Name.
    for (int i = 1; i <= doc.selectNodes("//ClimateScenario").size(); i++) {
      node = doc.selectSingleNode("//ClimateScenario[@ID='" + i +
				  "']/Name");
      // The scenario named "C" is never offered in the list.
      if (!node.getText().equals("C"))
	data.addElement(node.getText());
    }
    return data;
  }

  /** Converts season name to low case.
   */
  public String seasonLowCase() {
    // An empty string is returned when no season is selected, so headings still build.
    if (season == null) return "";
    String s = new String(season);
    s = s.toLowerCase();
    return s;
  }

  /** Converts variable name to low case.
   */
  public String variableLowCase() {
    if (variable == null) return "";
    String s = new String(variable);
    s = s.toLowerCase();
    return s;
  }

  /** Gets map head text.
   * @param map chosen map type
   */
  public String getMapHeading(String map) {
    return map + " of " + variableLowCase() +
	" in " + scenario +
	" and in " + seasonLowCase() +
	" according to " + model;
  }

  /** Gets title of variable.
    */
   public String getVariableTitle() {
     return variable + " in " + model + ", " + scenario;
   }

  /** Gets variable name from the xml-file.
   * @param index variable ID
   */
  public String getVariableName(int index) {
    return doc.valueOf("//Variable[@ID='" + index + "']/Name");
  }

  public String getVariableName(String acronym) {
    return doc.valueOf("//Variable[Acronym='" + acronym + "']/Name");
  }

  /** Gets variable scale.
   */
  public String getVariableScale() {
    return doc.valueOf("//Variable[Name='" + variable + "']/Scale");
  }

  /** Gets variable unit.
   */
  public String getVariableUnit() {
    return doc.valueOf("//Variable[Name='" + variable + "']/Unit");
  }

  /** Gets variable unit.
   * @param name Variable name
   */
  public String getVariableUnit(String name) {
    return doc.valueOf("//Variable[Name='" + name + "']/Unit");
  }
  
  /** Gets variable unit.
   * @param index Variable ID
   */
  public String getVariableUnit(int index) {
    return doc.valueOf("//Variable[@ID='" + index + "']/Unit");
  }
  
  /** Gets variable description.
   */
  public String getVariableDescription(){
    if ((variable == null) || (variable.equals(""))) return "No selection";
    String s = doc.valueOf("//Variable[Name='" + variable + "']/Description");
    if ((s == null) || (s.equals(""))) return "No description yet";
    return s;
  }

  /** Gets variable acronym.
   *  @param index Variable ID
   */
  public String getVariableAcronym(int index){
    return doc.valueOf("//Variable[@ID='" + index + "']/Acronym");
  }

  /** Gets variable acronym.
   */
  public String getVariableAcronym(){
  return doc.valueOf("//Variable[Name='" + variable + "']/Acronym");
  }

  /** Gets scenario name from the xml-file.
   * @param index scenario ID
   */
  public String getScenarioName(int index) {
    return doc.valueOf("//ClimateScenario[@ID='" + index + "']/Name");
  }

  /** Gets scenario description from the xml-file.
   */
  public String getScenarioDescription() {
    String s = doc.valueOf("//ClimateScenario[Name='" + scenario + "']/Description");
    if ((s == null) || (s.equals(""))) return "No description yet";
    return s;
  }

  /** Gets climate model description.
   */
  public String getModelDescription(){
    String s = doc.valueOf("//ClimateModel[Name='" + model + "']/Description");
    if ((s == null) || (s.equals(""))) return "No description yet";
    return s;
  }

  /** Gets grid url.
   * @param index grid ID
   */
  public String getGridURL(int index){
    return doc.valueOf("//ClimateModel[@ID='" + index + "']/GridURL");
  }

  /** Gets map type description.
   * @param map map type
   */
  public String getMapTypeDescription(String map) {
    String s = doc.valueOf("//MapType[Name='" + map + "']/Description");
    if ((s == null) || (s.equals(""))) return "No description yet";
    return s;
  }

  /** Gets season description.
   */
  public String getSeasonDescription() {
    if ((season == null) || (season.equals("")))  return "No selection";
    String s = doc.valueOf("//Season[Name='" + season + "']/Description");
    if ((s == null) || (s.equals(""))) return "No description yet";
    return s;
  }

  /** Finds and returns visualization url based on season, scenario, climate model and map type.
   * @param map map type
   */
  public String getVisualizationURL(String map){
    // XPath number() of an empty match is NaN, so a name that is not found shows up as NaN here.
    Number var_index = doc.numberValueOf("//Variable[Name='" + variable + "']/attribute::ID");
    Number season_index = doc.numberValueOf("//Season[Name='" + season + "']/attribute::ID");
    Number scenario_index = doc.numberValueOf("//ClimateScenario[Name='" + scenario +
      "']/attribute::ID");
    Number model_index = doc.numberValueOf("//ClimateModel[Name='" + model + "']/attribute::ID");
    Number typeIndex = doc.numberValueOf("//MapType[Name='" + map + "']/attribute::ID");
    // Null is returned unless all five names resolve to numeric IDs.
    if (var_index != null && season_index != null && scenario_index != null && model_index != null && typeIndex != null
        && !Double.isNaN(var_index.doubleValue()) && !Double.isNaN(season_index.doubleValue())
        && !Double.isNaN(scenario_index.doubleValue()) && !Double.isNaN(model_index.doubleValue())
        && !Double.isNaN(typeIndex.doubleValue())){
      // intValue drops the fraction of the XPath double, so an ID compares as '3' and not '3.0'.
      String s =	"VisualizationURL[@SeasonID='" + season_index.intValue() +
	"' and @ClimateScenarioID='" + scenario_index.intValue() +
	"' and @ClimateModelID='" + model_index.intValue() +
	"' and @MapTypeID='" + typeIndex.intValue() + "']";
      return doc.valueOf("//ClimateVariable[@VariableID='" + var_index.intValue() +
			 "']/" + s);
    }
    else {return null;}
  }

  /** Gets observed value pattern to be shown in the gui.
   * @param name variable name
   */
  public String getPatternDescription(String name) {
    String patternHelp = "<html>";
    // Only Rule elements that have a category attribute are listed.
    List list =	doc.selectNodes("//Variable[Name='" + name + "']/Rule[@category]");
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      Node node = (Node) iter.next();
      String value = node.getText();
      // & is escaped before < so that the & of &lt; is not escaped again.
      value = value.replaceAll("&", "&amp;").replaceAll("<", "&lt;");
      patternHelp += node.valueOf("@category") + ": "	+ value + "<br>";
    }
    String unit = getVariableUnit(name);
    // For precipitation the unit is fixed here, whatever the file says.
    if (name.equals("Precipitation")) unit = "mm / day";
    patternHelp += "Unit: " + unit;
    patternHelp += "</html>";
    return patternHelp;
  }

}

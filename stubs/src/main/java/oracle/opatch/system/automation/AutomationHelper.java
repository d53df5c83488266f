// Stand-in for the patching SDK's automation reader: parses a patch's apply_automation.xml /
// rollback_automation.xml (or the bundled default) into the oracle.opatch.system.automation.jaxb
// objects, with the JDK's DOM parser.
//
// The XML form read here (element and attribute names are case-sensitive; text is trimmed;
// every attribute is optional unless marked "required"):
//
//   <automation>
//     <variables>                                    zero or more variable elements
//       <variable name="KEY" required="true|false" secured="true|false" default="text">
//         <promptUser>question shown to the user</promptUser>
//       </variable>
//     </variables>
//     <prePatchApplication>                          actions run before the binary patch, in order
//       ...actions...
//     </prePatchApplication>
//     <postPatchApplication>                         actions run after the binary patch, in order
//       ...actions...
//     </postPatchApplication>
//   </automation>
//
// Actions (each may also carry runAs="user" and homeType="type"; homeType is its stripe):
//   <command runAs="user"><source>script path</source><parameter>arg</parameter>...</command>
//   <omsLifecycle type="stop|start"/>                                  type required
//   <omsRegister service=".." register="file" registerList="file" pluginId=".."/>   service required
//   <omsDeregister service=".." register="file" registerList="file" pluginId=".."/> service required
//   <omsRepManager action=".."/>                                       action required
//   <rcuApply rcuReference="dir" pluginHome="dir"/>                    rcuReference required
//   <rcuRollback rcuReference="dir" pluginHome="dir"/>                 rcuReference required
//
// Attribute values may hold %..% variables (e.g. %ORACLE_HOME%); they are kept as written.
// A missing variables / phase element reads as null. An unknown element or a missing required
// attribute (also variable name, command source) is an error.
package oracle.opatch.system.automation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.PromptUser;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Source;
import oracle.opatch.system.automation.jaxb.Variable;

public class AutomationHelper {
  private static AutomationHelper instance = null;

  private AutomationHelper() {
  }

  public static synchronized AutomationHelper getInstance() {
    if (instance == null) {
      instance = new AutomationHelper();
    }
    return instance;
  }

  /**
   * Reads one automation XML; the stream is closed afterwards. Every caller passes validate=true,
   * and the XML is always validated.
   */
  public Automation readAutomation(InputStream xml, boolean validate) throws Exception {
    if (xml == null) {
      throw new Exception("No automation XML to read: the input stream is null");
    }
    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      doc = factory.newDocumentBuilder().parse(xml);
    } finally {
      xml.close();
    }
    Element root = doc.getDocumentElement();
    if (!root.getTagName().equals("automation")) {
      throw new Exception(new StringBuffer("Automation XML root element is <").append(root.getTagName())
          .append(">, expected <automation>").toString());
    }
    Automation automation = new Automation();
    for (Element child : children(root)) {
      String name = child.getTagName();
      if (name.equals("variables")) {
        automation.setAutomationVariables(readVariables(child));
      } else if (name.equals("prePatchApplication")) {
        automation.setPrePatchApplication(readPhase(child));
      } else if (name.equals("postPatchApplication")) {
        automation.setPostPatchApplication(readPhase(child));
      } else {
        throw unknown(child);
      }
    }
    return automation;
  }

  /**
   * The actions of a phase in file order (the live list).
   */
  public static List<ActionType> getActionOrContextList(PatchingPhase phase) {
    return phase.getActionOrContext();
  }

  private static AutomationVariables readVariables(Element variables) throws Exception {
    AutomationVariables result = new AutomationVariables();
    for (Element el : children(variables)) {
      if (!el.getTagName().equals("variable")) {
        throw unknown(el);
      }
      Variable variable = new Variable();
      variable.setName(required(el, "name"));
      variable.setRequired(Boolean.parseBoolean(el.getAttribute("required").trim()));
      variable.setSecured(Boolean.parseBoolean(el.getAttribute("secured").trim()));
      variable.setDefaultValue(attribute(el, "default"));
      for (Element child : children(el)) {
        if (child.getTagName().equals("promptUser")) {
          PromptUser prompt = new PromptUser();
          prompt.setValue(child.getTextContent().trim());
          variable.setPromptUser(prompt);
        } else {
          throw unknown(child);
        }
      }
      result.getVariable().add(variable);
    }
    return result;
  }

  private static PatchingPhase readPhase(Element phaseEl) throws Exception {
    PatchingPhase phase = new PatchingPhase();
    for (Element el : children(phaseEl)) {
      phase.getActionOrContext().add(readAction(el));
    }
    return phase;
  }

  private static ActionType readAction(Element el) throws Exception {
    String name = el.getTagName();
    ActionType action;
    if (name.equals("command")) {
      CommandAction commandAction = new CommandAction();
      Command command = new Command();
      for (Element child : children(el)) {
        if (child.getTagName().equals("source")) {
          Source source = new Source();
          source.setValue(child.getTextContent().trim());
          command.setSource(source);
        } else if (child.getTagName().equals("parameter")) {
          command.getParameter().add(child.getTextContent().trim());
        } else {
          throw unknown(child);
        }
      }
      if (command.getSource() == null) {
        throw new Exception("Automation XML: <command> has no <source>");
      }
      commandAction.getCommand().add(command);
      action = commandAction;
    } else if (name.equals("omsLifecycle")) {
      String type = required(el, "type");
      if (!type.equals("stop") && !type.equals("start")) {
        throw new Exception(new StringBuffer("Automation XML: <omsLifecycle type=\"").append(type)
            .append("\"> must be stop or start").toString());
      }
      action = new OmsLifecycleAction();
    } else if (name.equals("omsRegister")) {
      OmsRegister register = new OmsRegister();
      register.setService(required(el, "service"));
      register.setRegister(attribute(el, "register"));
      register.setRegisterList(attribute(el, "registerList"));
      register.setPluginId(attribute(el, "pluginId"));
      action = register;
    } else if (name.equals("omsDeregister")) {
      OmsDeregister deregister = new OmsDeregister();
      deregister.setService(required(el, "service"));
      deregister.setRegister(attribute(el, "register"));
      deregister.setRegisterList(attribute(el, "registerList"));
      deregister.setPluginId(attribute(el, "pluginId"));
      action = deregister;
    } else if (name.equals("omsRepManager")) {
      OmsRepManager repManager = new OmsRepManager();
      repManager.setAction(required(el, "action"));
      action = repManager;
    } else if (name.equals("rcuApply")) {
      RcuApply rcuApply = new RcuApply();
      rcuApply.setRcuReference(required(el, "rcuReference"));
      rcuApply.setPluginHome(attribute(el, "pluginHome"));
      action = rcuApply;
    } else if (name.equals("rcuRollback")) {
      RcuRollback rcuRollback = new RcuRollback();
      rcuRollback.setRcuReference(required(el, "rcuReference"));
      rcuRollback.setPluginHome(attribute(el, "pluginHome"));
      action = rcuRollback;
    } else {
      throw unknown(el);
    }
    action.setType(attribute(el, "type"));
    action.setRunAs(attribute(el, "runAs"));
    action.getStripe().setHomeType(attribute(el, "homeType"));
    return action;
  }

  /** the attribute's trimmed value, null when absent */
  private static String attribute(Element el, String name) {
    return el.hasAttribute(name) ? el.getAttribute(name).trim() : null;
  }

  private static String required(Element el, String name) throws Exception {
    String value = attribute(el, name);
    if (value == null || value.equals("")) {
      throw new Exception(new StringBuffer("Automation XML: <").append(el.getTagName())
          .append("> needs the attribute ").append(name).toString());
    }
    return value;
  }

  private static Exception unknown(Element el) {
    return new Exception(new StringBuffer("Automation XML: unknown element <").append(el.getTagName())
        .append("> in <").append(((Element) el.getParentNode()).getTagName()).append(">").toString());
  }

  private static List<Element> children(Element parent) {
    List<Element> result = new ArrayList<Element>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        result.add((Element) nodes.item(i));
      }
    }
    return result;
  }
}

/*
 * Builds and runs the login screen: the constructor lays out labels, text fields, buttons, a
 * server selector and a logo on one root layer, with positions for either high or normal
 * resolution. Server choices come from an XML list that is loaded from servers.xml, possibly
 * replaced by a remote copy, and written back; the root's index attribute holds the selected
 * server and drives getHost, getPort and the label wording. setLicenseData picks the licensed
 * state from up to three sources and sets Experience.MAX_LEVEL and the top label to match. The
 * screen listens to its own widgets, cycling keyboard focus and passing presses on to
 * Singletons.client.
 */
package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.rogue.animations.LogoAnimation;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Registered as the listener of every widget it creates, so actionPerformed tells events apart by
 * their source object.
 */
public class LoginScreen implements ActionListener, ScreenInterface
{
  /**
   * Parent of every widget, so visibility, enabling and opacity can be set for the whole screen in
   * one call.
   */
  private LayerAnimation screenRoot;
  
  /**
   * Each child of the root is a server with name, host and port attributes, and the root's index
   * attribute is the saved selection; it stays null until the constructor loads it after building
   * the selector.
   */
  private XMLTree serverList;
  
  private LabelAnimation usernameLabel;
  private TextFieldAnimation usernameField;
  private TextFieldAnimation passwordField;
  private ButtonAnimation loginButton;
  private CheckBoxAnimation newAccountBox;
  private SelectionFieldAnimation serverField;
  private ButtonAnimation exitButton;
  private ButtonAnimation creditsButton;
  
  private LogoAnimation logoAnimation;
  /**
   * Top-of-screen label that shows who the program is registered to, or nothing when unlicensed.
   */
  private LabelAnimation licenseLabel;
  /**
   * Null means unlicensed, and isLicensed tests exactly this.
   */
  private XMLTree licenseData;
  /**
   * A license is accepted only when its version attribute is the same string as this value.
   */
  private String version;
  
  public LoginScreen(int w, int h, String lastUserTitle, String lastPasswdTitle, String version) throws Exception
  {
    this.screenRoot = new LayerAnimation(0, 0, w, h);
    this.version = version;
    
    if(ImageDefines.isHighResolution()) licenseLabel = ButtonDefines.createDefaultTitle(null, w/2-300, 6, 600);
    else                                licenseLabel = ButtonDefines.createDefaultTitle(null, w/2-200, 4, 400);
    licenseLabel.setFont(FontDefines.getDefaultLicenseFont());
    this.screenRoot.addChild(licenseLabel);
    
    // Centres the login block vertically, e.g. h=768 gives yOff=84 and puts the account field at
    // y=768-400-84=284; in high resolution h=1080 gives yOff=90 and the field at 1080-600-90=390.
    int yOff = (h-600)/2;
    if(ImageDefines.isHighResolution()) yOff = (h-900)/2;
    
    if(ImageDefines.isHighResolution()) usernameLabel = ButtonDefines.createDefaultLabel("Account Name", w/2-150, h-623-yOff, 300);
    else                                usernameLabel = ButtonDefines.createDefaultLabel("Account Name", w/2-100, h-415-yOff, 200);
    this.screenRoot.addChild(usernameLabel);
    
    if(ImageDefines.isHighResolution()) usernameField = ButtonDefines.createDefaultTextField(lastUserTitle, w/2-160, h-600-yOff, 320, this);
    else                                usernameField = ButtonDefines.createDefaultTextField(lastUserTitle, w/2-105, h-400-yOff, 210, this);
    this.usernameField.setLimited(true);
    this.screenRoot.addChild(usernameField);
    
    // ---------------------------------------------------------------------------------------------------

    LabelAnimation passwordLabel = null;
    if(ImageDefines.isHighResolution()) passwordLabel = ButtonDefines.createDefaultLabel("Password", w/2-150, h-518-yOff, 300);
    else                                passwordLabel = ButtonDefines.createDefaultLabel("Password", w/2-100, h-345-yOff, 200);
    this.screenRoot.addChild(passwordLabel);

    if(ImageDefines.isHighResolution()) passwordField = ButtonDefines.createDefaultTextField(lastPasswdTitle, w/2-160, h-495-yOff, 320, this);
    else                                passwordField = ButtonDefines.createDefaultTextField(lastPasswdTitle, w/2-105, h-330-yOff, 210, this);
    // Masks typed characters so the password is not shown.
    this.passwordField.setEchoChar('*');
    this.screenRoot.addChild(passwordField);
    
    // ---------------------------------------------------------------------------------------------------

    if(ImageDefines.isHighResolution()) loginButton = ButtonDefines.createDefaultButton("Login", w/2-150, h-398-yOff, 300, this);
    else                                loginButton = ButtonDefines.createDefaultButton("Login", w/2-100, h-265-yOff, 200, this);
    this.screenRoot.addChild(loginButton);

    if(ImageDefines.isHighResolution()) newAccountBox = ButtonDefines.createDefaultCheckBox("Create new account", w/2-130, h-338-yOff, 260, this);
    else                                newAccountBox = ButtonDefines.createDefaultCheckBox("Create new account", w/2-95, h-225-yOff, 190, this);
    this.screenRoot.addChild(newAccountBox);
    
    // ---------------------------------------------------------------------------------------------------

    if(ImageDefines.isHighResolution()) serverField = ButtonDefines.createDefaultSelectionField("Studio.example", 0, h-105, 300, this);
    else                                serverField = ButtonDefines.createDefaultSelectionField("Studio.example", 0, h-75, 200, this);
    // serverList has not been loaded yet here, so this yields 0 and the following setServerIndex
    // call changes nothing; the real selection is applied once the list exists.
    int index = getServerIndex();
    this.serverField.setIndex(index);
    setServerIndex(index);
    
    LabelAnimation serverLabel = null;
    if(ImageDefines.isHighResolution()) serverLabel = ButtonDefines.createDefaultLabel("Game Server", 0, h-128, 300);
    else                                serverLabel = ButtonDefines.createDefaultLabel("Game Server", 0, h-90, 200);
    this.screenRoot.addChild(serverLabel);
    
    // Must run before any getHost or getPort call, since both fall back to defaults while the list
    // is null.
    this.serverList = createServerList();
    if(serverList != null && serverList.getRoot() != null)
    {
      // Sizes the selector to the number of servers, then re-applies the saved index, which sets
      // the selector title to that server's name and the label wording for it.
      this.serverField.setSelections(serverList.getRoot().countChildren());
      this.setServerIndex(getServerIndex());
    }
    this.screenRoot.addChild(serverField);
    
    // ---------------------------------------------------------------------------------------------------
    
    if(ImageDefines.isHighResolution()) this.exitButton = ButtonDefines.createDefaultButton("Exit game", 0, h-52, 300, this);
    else                                this.exitButton = ButtonDefines.createDefaultButton("Exit game", 0, h-40, 200, this);
    this.screenRoot.addChild(this.exitButton);

    if(ImageDefines.isHighResolution()) this.creditsButton = ButtonDefines.createDefaultButton("Credits", w-300, h-52, 300, this);
    else                                this.creditsButton = ButtonDefines.createDefaultButton("Credits", w-200, h-40, 200, this);
    this.screenRoot.addChild(this.creditsButton);

    LabelAnimation copyrightTitle = null;
    if(ImageDefines.isHighResolution()) copyrightTitle = ButtonDefines.createDefaultTitle("Copyright \u00a9 2013, 2014 Studio.example. All rights reserved.", w/2-300, h-38, 600);
    else                                copyrightTitle = ButtonDefines.createDefaultTitle("Copyright \u00a9 2013, 2014 Studio.example. All rights reserved.", w/2-200, h-25, 400);
    this.screenRoot.addChild(copyrightTitle);

    // ---------------------------------------------------------------------------------------------------

    if(ImageDefines.isHighResolution()) this.logoAnimation = new LogoAnimation(w/2-285, h-202);
    else                                this.logoAnimation = new LogoAnimation(w/2-189, h-140);
    this.logoAnimation.setVisible(true);
    this.screenRoot.addChild(this.logoAnimation);
    
    // ---------------------------------------------------------------------------------------------------

    setLicenseData(null);
  }
  
  /**
   * Prefers a parsed local servers.xml with at least one server; unless the client asks for the
   * local list only, a valid remote list replaces it and is saved. A missing, unparsable or empty
   * local file falls through to a built-in default list, which is also written to disk.
   */
  private XMLTree createServerList()
  {
    String sourceCode = null;
    
    sourceCode = FileManager.readFile("servers.xml");
    
    if(sourceCode != null)
    {
      try
      {
        XMLTree list = new XMLTree(sourceCode);
        
        // A parsed local list with no servers is treated like a missing one and leads to the
        // default list.
        if(list != null && list.getRoot() != null && list.getRoot().countChildren() > 0)
        {
          if(Singletons.client.useLocalServerList()) return list;
          
          String remoteSourceCode = FileManager.readFileFromURL("https://rogue.studio.example/files/servers.xml");
          
          if(remoteSourceCode != null)
          {
            XMLTree remoteList = null;
            try {remoteList = new XMLTree(remoteSourceCode);}
            catch(Exception e) {Debugger.println("Unable to parse remote servers.xml.", 3);}
            
            // A remote list that cannot be fetched, parsed or has no servers leaves the local list
            // in use and the file untouched.
            if(remoteList == null || remoteList.getRoot() == null || remoteList.getRoot().countChildren() <= 0) return list;
            else
            {
              // Keep the same server selected as before
              
              if(list.getRoot().getAttribute("index") != null && remoteList.getRoot().getAttribute("index") != null)
              {
                // Looks up the server chosen in the local list so the same one, matched by name,
                // can be selected in the remote list.
                XMLNode server = list.getRoot().getChild(list.getRoot().getIntAttribute("index"));
                if(server != null && server.getAttribute("name") != null)
                {
                  XMLNode remoteServer = remoteList.getRoot().findChildByAttribute("name", server.getAttribute("name"));
                  // If no remote server has that name, the remote list keeps its own index
                  // attribute.
                  if(remoteServer != null) remoteList.getRoot().setAttribute("index", "" + remoteList.getRoot().indexOf(remoteServer));
                }
              }
              
              // Write server list to servers.xml
              
              FileManager.writeFile("servers.xml", remoteList.toString());
              
              return remoteList;
            }
          }
          else return list;
        }
      }
      catch(Exception e) {Debugger.println("Unable to parse servers.xml.", 3);}
    }
    
    // Fallback with three servers and the first one selected; the first entry has no host, which
    // getHost reports as null.
    XMLTree list = new XMLTree("<list name=\"Server list\" index=\"0\">\n  <server name=\"Offline\"/>\n  <server name=\"Localhost\" host=\"127.0.0.1\" port=\"45678\"/>\n  <server name=\"Studio.example\" host=\"www.studio.example\" port=\"45678\"/>\n</list>\n");
    FileManager.writeFile("servers.xml", list.toString());
    
    return list;
  }

  public Animation getScreenRoot() {return screenRoot;}
  public boolean isVisible() {return screenRoot.isVisible();}
  public boolean isEnabled() {return screenRoot.isEnabled();}
  
  public String getUsername() {return this.usernameField.getText();}
  /**
   * An empty or missing password is replaced by a fixed non-empty string, so callers never receive
   * an empty password.
   */
  public String getPassword()
  {
    if(this.passwordField.getText() == null || this.passwordField.getText().length() == 0) return "BlankPassword1234";
    else return this.passwordField.getText();
  }
  
  /**
   * Reads the host of the selected server; it can return null when that entry has no host
   * attribute, which setServerIndex uses to switch to profile wording.
   */
  public String getHost()
  {
    if(serverList != null && serverList.getRoot() != null)
    {
      XMLNode list = serverList.getRoot();
      
      int index = getServerIndex();
      if(index >= 0 && index < list.countChildren())
      {
        XMLNode server = list.getChild(index);
        return server.getAttribute("host");
      }
    }
    
    return "www.studio.example";
  }
  
  public int getPort()
  {
    if(serverList != null && serverList.getRoot() != null)
    {
      XMLNode list = serverList.getRoot();
      
      int index = getServerIndex();
      if(index >= 0 && index < list.countChildren())
      {
        XMLNode server = list.getChild(index);
        if(server.getAttribute("port") != null)
        {
          int port = server.getIntAttribute("port");
          // A port outside 0 to 65535 is ignored and the default is returned instead.
          if(port >= 0 && port <= 65535) return port;
        }
      }
    }
    
    return 45678;
  }
    
  public boolean newAccountBoxChecked() {return this.newAccountBox.isChecked();}
  public boolean isLicensed() {return licenseData != null;}
  
  /**
   * Returns the stored index without a range check, so callers must compare it with the child
   * count themselves.
   */
  private int getServerIndex()
  {
    if(serverList != null && serverList.getRoot() != null)
    {
      XMLNode list = serverList.getRoot();
      
      if(list.getAttribute("index") != null)
      {
        return list.getIntAttribute("index");
      }
    }

    return 0;
  }
  
  /**
   * On each showing, the screen is reset to full opacity, the logo bloom is hidden, the
   * new-account box is cleared and focus goes to the account field.
   */
  public void setVisible(boolean visible)
  {
    screenRoot.setEnabled(visible, true);
    screenRoot.setVisible(visible);
    
    if(visible)
    {
      this.screenRoot.setOpacity(1.0);
      this.logoAnimation.hideBloom();
      this.newAccountBox.setChecked(false);
      Singletons.client.requestFocus(this.usernameField);
    }
  }
  
  /**
   * A disabled screen stays visible but is drawn at half opacity.
   */
  public void setEnabled(boolean enabled)
  {
    screenRoot.setEnabled(enabled, true);
    
    if(enabled) this.screenRoot.setOpacity(1.0);
    else        this.screenRoot.setOpacity(0.5);
  }

  /**
   * Ignores out-of-range indexes; otherwise updates the selector, saves a changed selection to
   * servers.xml and relabels the form for the chosen server.
   */
  private void setServerIndex(int index)
  {
    if(serverList != null && serverList.getRoot() != null)
    {
      XMLNode list = serverList.getRoot();
      
      if(index >= 0 && index < list.countChildren())
      {
        XMLNode server = list.getChild(index);
        
        serverField.setTitle(server.getAttribute("name"));
        serverField.setIndex(index);
        
        // servers.xml is only rewritten when the selection actually changes, e.g. re-applying the
        // stored index in the constructor writes nothing.
        if(index != getServerIndex())
        {
          // Must happen before the getHost call below, because getHost reads this attribute to
          // find the selected server.
          list.setOrAddAttribute("index", "" + index);
          FileManager.writeFile("servers.xml", serverList.toString());
        }
        
        // A server without a host is treated as local play, so the form asks for a profile rather
        // than an account.
        if(getHost() == null)
        {
          this.usernameLabel.setText("Profile Name");
          this.newAccountBox.setTitle("Create new profile");
        }
        else
        {
          this.usernameLabel.setText("Account Name");            
          this.newAccountBox.setTitle("Create new account");            
        }
      }
    }
  }
  
  /**
   * Tries the given license, then Launcher.dat, then a saved license.xml, and the first one that
   * qualifies sets MAX_LEVEL to 20 and fills the label; if none does, MAX_LEVEL becomes 10 and the
   * label is cleared. The constructor passes null, so startup begins with the embedded file.
   */
  public void setLicenseData(XMLTree license)
  {
    // Cleared first, so a failed check never leaves an earlier license in place.
    this.licenseData = null;
    
    if(license != null && license.getRoot() != null)
    {
      // Normalises the root name and drops its id attribute before the license is checked and
      // saved.
      license.getRoot().setName("license");
      license.getRoot().removeAttribute("id");
      
      // Requires userid, email, serial and version attributes, with version equal to this
      // program's version.
      if(license != null && license.getRoot() != null && license.getRoot().getAttribute("userid") != null && license.getRoot().getAttribute("email") != null && license.getRoot().getAttribute("serial") != null && license.getRoot().getAttribute("version") != null && version.compareTo(license.getRoot().getAttribute("version")) == 0)
      {
        // The license is only adopted if writing it to license.xml succeeds; a failed write falls
        // through to the other sources.
        if(Singletons.writeData("license.xml", license))
        {
          this.licenseData = license;
          Experience.MAX_LEVEL = 20;
          this.licenseLabel.setText("Registered to " + license.getRoot().getAttribute("email"));
          return;
        }
      }
    }
    
    if(this.licenseData == null)
    {
      // The base path is cleared while Launcher.dat is read and is restored on both the success
      // and the fall-through path.
      String oldBasePath = Debugger.getBasePath();
      Debugger.setBasePath(null);
      
      byte[] embeddedLicenseData = FileManager.readBinaryFile("Launcher.dat");
      
      if(embeddedLicenseData != null && embeddedLicenseData.length > 0)
      {
        // Each byte is reduced by 128 plus its position before the bytes are read as ISO-8859-1
        // text, e.g. the byte at index 2 is reduced by 130, wrapping within byte range.
        for(int i = 0; i < embeddedLicenseData.length; i++) embeddedLicenseData[i] -= 128 + i;

        try
        {
          XMLTree embeddedLicenseXMLTree = new XMLTree(new String(embeddedLicenseData, "ISO-8859-1"));
          
          // The embedded license needs a valid checksum and a name attribute, which is shown in
          // brackets on the label.
          if(Singletons.verifyChecksum(embeddedLicenseXMLTree) && embeddedLicenseXMLTree.getRoot().getAttribute("name") != null)
          {
            this.licenseData = embeddedLicenseXMLTree;
            Experience.MAX_LEVEL = 20;
            this.licenseLabel.setText("( " + embeddedLicenseXMLTree.getRoot().getAttribute("name") + " )");
            Debugger.setBasePath(oldBasePath);
            return;
          }
        }
        catch(Exception e) {Debugger.println("Unsupported character encoding (ISO-8859-1).", 3);}
      }
      
      // Reached when the embedded file is missing, empty, fails to parse or fails its check; any
      // parse exception is only logged.
      Debugger.setBasePath(oldBasePath);
    }
    
    if(this.licenseData == null)
    {
      // The saved license gets the same attribute and version check as a passed-in license, but no
      // checksum check.
      XMLTree savedLicense = Singletons.readData("license.xml");
      
      if(savedLicense != null && savedLicense.getRoot() != null && savedLicense.getRoot().getAttribute("userid") != null && savedLicense.getRoot().getAttribute("email") != null && savedLicense.getRoot().getAttribute("serial") != null && savedLicense.getRoot().getAttribute("version") != null && version.compareTo(savedLicense.getRoot().getAttribute("version")) == 0)
      {
        // Saved license is valid
        
        this.licenseData = savedLicense;
        Experience.MAX_LEVEL = 20;
        this.licenseLabel.setText("Registered to " + savedLicense.getRoot().getAttribute("email"));
        return;
      }
    }

    // Program version not licensed
    
    Experience.MAX_LEVEL = 10;
    // With no license the top label shows no text.
    this.licenseLabel.setText(null);
  }

  /**
   * Events that carry an action command are focus moves; events without one are presses or
   * selections, handled by the chain at the end.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    if(actionEvent.getActionCommand() != null)
    {
      String actionCommand = actionEvent.getActionCommand();
      
      // Forward order is account, password, login, new-account box, server, exit, credits, then
      // back to account; the backward branch walks the same ring in reverse.
      if(actionCommand.compareTo("FOCUS_TRAVERSE_FORWARD") == 0)
      {
        if(actionEvent.getSource() == usernameField)
        {
          Singletons.client.requestFocus(this.passwordField);
        }
        else if(actionEvent.getSource() == passwordField)
        {
          Singletons.client.requestFocus(this.loginButton);
          // The logo bloom is shown whenever focus reaches the login button, whether moving
          // forward from the password field or backward from the new-account box.
          this.logoAnimation.showBloom();
        }
        else if(actionEvent.getSource() == loginButton)
        {
          Singletons.client.requestFocus(this.newAccountBox);
        }
        else if(actionEvent.getSource() == newAccountBox)
        {
          Singletons.client.requestFocus(this.serverField);
        }
        else if(actionEvent.getSource() == this.serverField)
        {
          Singletons.client.requestFocus(this.exitButton);
        }
        else if(actionEvent.getSource() == this.exitButton)
        {
          Singletons.client.requestFocus(this.creditsButton);
        }
        else if(actionEvent.getSource() == this.creditsButton)
        {
          Singletons.client.requestFocus(this.usernameField);
        }
      }
      else if(actionCommand.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0)
      {
        if(actionEvent.getSource() == usernameField)
        {
          Singletons.client.requestFocus(this.creditsButton);
        }
        else if(actionEvent.getSource() == passwordField)
        {
          Singletons.client.requestFocus(this.usernameField);
        }
        else if(actionEvent.getSource() == loginButton)
        {
          Singletons.client.requestFocus(this.passwordField);
        }
        else if(actionEvent.getSource() == newAccountBox)
        {
          Singletons.client.requestFocus(this.loginButton);
          this.logoAnimation.showBloom();
        }
        else if(actionEvent.getSource() == this.serverField)
        {
          Singletons.client.requestFocus(this.newAccountBox);
        }
        else if(actionEvent.getSource() == this.exitButton)
        {
          Singletons.client.requestFocus(this.serverField);
        }
        else if(actionEvent.getSource() == this.creditsButton)
        {
          Singletons.client.requestFocus(this.exitButton);
        }
      }
    }
    else if(actionEvent.getSource() == usernameField) Singletons.client.buttonPressed(102);
    else if(actionEvent.getSource() == passwordField) Singletons.client.buttonPressed(102);
    else if(actionEvent.getSource() == loginButton) Singletons.client.buttonPressed(102);
    else if(actionEvent.getSource() == newAccountBox) Singletons.client.buttonPressed(102);
    else if(actionEvent.getSource() == serverField)
    {
      // Picking a server applies and saves the new index, which can also change the account or
      // profile wording.
      setServerIndex(this.serverField.getIndex());
    }
    else if(actionEvent.getSource() == this.exitButton) Singletons.client.buttonPressed(101);
    else if(actionEvent.getSource() == this.creditsButton) Singletons.client.buttonPressed(106);
  }
}

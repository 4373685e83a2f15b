import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Vector;

import libs.epixx.gfx.ImageManager;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.sfx.SoundManager;
import libs.epixx.util.FileManager;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class SplashDialog extends Dialog implements Runnable
{
	/*
	 *  Instance data
	 */
	private BufferedImage image;
	private BufferedImage bar;
	private Thread thread;
	private int progress;
	private Client client;
	private String version;


	/*
	 *  Creates a new splash screen dialog box
	 *
	 *  @param  parent   the game client
	 *  @param  version  the game version
	 */
	public SplashDialog (Client parent, String version)
	{
		super (parent, "Rogue's Tale");

		client = parent;
		this.version = version;
		Dimension dim = getToolkit().getScreenSize();

		// Load splash screen image
		image = ImageManager.loadImage ("images/shared/splashScreen.png");

		// Load progress bar
		bar = ImageManager.loadImage ("images/shared/progressBar.png");

		// Configure dialog
		setSize (480, 300);
		setUndecorated (true);
		setForeground (new Color (191, 191, 191));
		setLocation ((dim.width - getWidth()) / 2, (dim.height - getHeight()) / 2);
		setResizable (false);
		setVisible (true);
	}


	/*
	 *  Paints the dialog
	 *
	 *  @param  g  the drawing context
	 */
	public void paint (Graphics g)
	{
		// Draw background image
		g.drawImage (image, 0, 0, this);

		// Draw version number
		if (version != null)
			g.drawString (version, 20, 265);

		// Update progress bar
		update (g);
	}


	/*
	 *  Updates the dialog
	 *
	 *  @param  g  the drawing context
	 */
	public void update (Graphics g)
	{
		// Calculate visible width of the progress bar
		int x = (int) (progress * 442.0 / 100.0);

		// Draw part of progress bar
		g.drawImage (bar, 19, 273, 19 + x, 283, 0, 0, x, 10, this);
	}


	/*
	 *  Starts the control thread
	 */
	public void start()
	{
		// Create control thread
		if (thread == null) {
			thread = new Thread (this);

			// Run thread
			thread.start();
		}
	}


	/*
	 *  Runs the control thread
	 */
	public void run()
	{
		String root = "sounds";

		// Determine image source from resolution
		String source;

		if (ImageDefines.isHighResolution())
			source = "images/48x48";
		else
			source = "images/32x32";

		XMLTree tree = null;

		// Load resource list
		String text = FileManager.readFile ("data/resources.xml");

		if (text != null)
			tree = new XMLTree (text);

		if (tree == null || tree.getRoot() == null) {
			// List image resources
			Vector images = FileManager.listAllFiles (source);

			// List sound resources
			Vector sounds = FileManager.listAllFiles (root);

			if (images != null)
				// Sort images
				Collections.sort (images);

			if (sounds != null) {
				// Sort sounds
				Collections.sort (sounds);

				for (int i = sounds.size() - 1; i >= 0; i--) {
					text = (String) sounds.elementAt (i);

					if (text.indexOf ("creditsScreen.ogg") >= 0 ||
						text.indexOf ("deathScreen.ogg") >= 0 ||
						text.indexOf ("gameScreen.ogg") >= 0 ||
						text.indexOf ("heroScreen.ogg") >= 0 ||
						text.indexOf ("loginScreen.ogg") >= 0 ||
						text.indexOf ("menuScreen.ogg") >= 0 ||
						text.indexOf ("actionSound.ogg") >= 0)
						sounds.remove (text);
				}
			}

			// Calculate initial loading stats
			long size = 8000000L + FileManager.getCombinedSize (source, images) + FileManager.getCombinedSize (root, sounds);
			long loaded = 8000000L;

			// Create resource node
			tree = new XMLTree ("<list name=\"Resource list\" size=\"" + size + "\"/>\n");
			XMLNode node = tree.getRoot();

			if (images != null) {
				for (int i = 0; i < images.size(); i++) {
					String file = (String) images.elementAt (i);
					text = source + "/" + file;

					// Load image
					ImageManager.loadManagedImage (text);

					// Get image size
					long imageSize = FileManager.getFileSize (text);

					XMLNode child = new XMLNode ("image");
					child.addAttribute ("file", file);
					child.addAttribute ("size", imageSize + "");

					// Add to tree
					node.addChild (child);

					// Update loading stats
					loaded += imageSize;

					// Update progress bar
					setProgress ((int) ((double) loaded / size * 100.0));
				}
			}

			if (sounds != null) {
				for (int i = 0; i < sounds.size(); i++) {
					String file = (String) sounds.elementAt (i);
					text = root + "/" + file;

					// Load sound
					SoundManager.loadManagedSound (text);

					// Get sound size
					long soundSize = FileManager.getFileSize (text);

					XMLNode child = new XMLNode ("sound");
					child.addAttribute ("file", file);
					child.addAttribute ("size", soundSize + "");

					// Add to tree
					node.addChild (child);

					// Update loading stats
					loaded += soundSize;

					// Update progress bar
					setProgress ((int) ((double) loaded / size * 100.0));
				}
			}

			// Save resource list
			FileManager.writeFile ("data/resources.xml", tree.toString());
		}
		else {
			XMLNode node = tree.getRoot();
			long size = 8000000L;
			long loaded = size;

			if (node.getAttribute ("size") != null)
				// Load complete size
				size = node.getIntAttribute ("size");

			XMLNode child = node.getChild();

			int num = node.countChildren();

			for (int i = 0; i < num; i++) {
				String type = child.getName();

				if (type != null) {
					if (type.compareTo ("image") == 0) {
						text = child.getAttribute ("file");
						text = source + "/" + text;

						// Load image
						ImageManager.loadManagedImage (text);

						if (child.getAttribute ("size") != null)
							// Update loading stats
							loaded += (long) child.getIntAttribute ("size");

						// Update progress bar
						setProgress ((int) ((double) loaded / size * 100.0));
					}
					else if (type.compareTo ("sound") == 0) {
						text = child.getAttribute ("file");
						text = root + "/" + text;

						// Load sound
						SoundManager.loadManagedSound (text);

						if (child.getAttribute ("size") != null)
							// Update loading stats
							loaded += (long) child.getIntAttribute ("size");

						// Update progress bar
						setProgress ((int) ((double) loaded / size * 100.0));
					}
				}

				// Move to next
				child = child.getNext();
			}
		}

		if (progress == 100) {
			try {
				// Sleep for 300 msecs
				Thread.sleep (300L);
			}
			catch (Exception e) {
			}
		}

		client.setVisible (true);
		setVisible (false);
	}


	/**
	 *  Gets the progress
	 *
	 *  @return  the progress
	 */
	public int getProgress()
	{
		return progress;
	}


	/**
	 *  Sets the progress
	 *
	 *  @param  progress  the progress
	 */
	public void setProgress (int progress)
	{
		if (progress >= 0 && progress <= 100) {
			// Update progress
			this.progress = progress;

			// Force rendering
			repaint();
		}
	}
}

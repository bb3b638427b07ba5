/*
 * MIDP entry point that ties the game canvas and its thread to the application lifecycle: startApp
 * makes the canvas current and starts the thread, while pauseApp and destroyApp stop it. exit
 * calls destroyApp itself because notifyDestroyed does not trigger it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet implements CommandListener {
	public ShooterCanvas gameCanvas;
	public Command exitCommand;

	public MainMIDlet() {
		Display.getDisplay(this);
		this.gameCanvas = new ShooterCanvas(this);
	}

	public void startApp() {
		this.startGame();
	}

	public void commandAction(Command command, Displayable d) {
		if (command == this.exitCommand) {
			this.exit();
		}

	}

	public void startGame() {
		Display.getDisplay(this).setCurrent(this.gameCanvas);
		this.gameCanvas.startThread();
	}

	public void pauseApp() {
		this.gameCanvas.stopThread();
	}

	public void destroyApp(boolean unconditional) {
		this.gameCanvas.stopThread();
	}

	public void exit() {
		this.destroyApp(false);
		this.notifyDestroyed();
	}
}

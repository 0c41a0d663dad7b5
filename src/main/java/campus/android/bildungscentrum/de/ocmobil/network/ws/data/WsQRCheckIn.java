/*
 * Holds the fields of a QR check-in: a command string and its label, an HTML text, a confirmation
 * message and a validto date. All five are set together by the only constructor and can later be
 * replaced through setters, with no checks on any value.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.data;

import java.io.Serializable;
import java.util.Date;

public class WsQRCheckIn implements Serializable {

	private String command;
	private String commandlabel;
	private String html;
	private String confirmmessage;
	/**
	 * A mutable Date stored and returned by reference, so changing the Date object passed in, or
	 * the one returned by getValidto, changes this check-in's value too. It may be null, because
	 * the constructor does not check it.
	 */
	private Date validto;

	public WsQRCheckIn(String command, String commandlabel, String html, String confirmmessage, Date validto) {
		super();
		this.command = command;
		this.commandlabel = commandlabel;
		this.html = html;
		this.confirmmessage = confirmmessage;
		this.validto = validto;
	}


	public String getConfirmmessage() {
		return confirmmessage;
	}

	public void setConfirmmessage(String confirmmessage) {
		this.confirmmessage = confirmmessage;
	}

	public Date getValidto() {
		return validto;
	}

	public void setValidto(Date validto) {
		this.validto = validto;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommandlabel() {
		return commandlabel;
	}

	public void setCommandlabel(String commandlabel) {
		this.commandlabel = commandlabel;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}

package gub.board.orders;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of an .orders file: "Type,Unit,param[,param...]", for example "MoveTo,Ent,1701D",
 * "ImportOn,Ent,<export string>" or "SyncPoint,Pulse,3". Blank lines are skipped.
 */
public class Order {
	String orderType;
	String unitName;
	String[] parameters;

	Order(String orderType, String unitName, String[] parameters) {
		this.orderType = orderType;
		this.unitName = unitName;
		this.parameters = parameters;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getUnitName() {
		return unitName;
	}

	public String[] getParameters() {
		return parameters;
	}

	/**
	 * The parameters joined with commas, as they stood in the file.
	 */
	public String getParameterString() {
		// Parameters were trimmed on load, so spaces around commas are not restored.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0) buf.append(",");
			buf.append(parameters[i]);
		}
		return buf.toString();
	}

	/**
	 * Reads the orders of a file in file order. Every order needs a type, a unit and at least one
	 * parameter; a shorter line fails the whole load.
	 */
	public static List loadOrders(String path) throws IOException {
		List orders = new ArrayList();
		BufferedReader in = new BufferedReader(new FileReader(path));
		try {
			String line;
			int lineNum = 0;
			while ((line = in.readLine()) != null) {
				lineNum++;
				line = line.trim();
				if (line.length() == 0) continue;
				// A limit of -1 keeps trailing empty fields, so "MoveTo,Ent," yields one empty
				// parameter instead of failing. A parameter containing commas, such as an export
				// string, is split here and joined again by getParameterString.
				String[] fields = line.split(",", -1);
				if (fields.length < 3) {
					// Blank lines are counted too, so the number matches the file.
					throw new IOException("Bad order on line " + lineNum + ": " + line);
				}
				String[] params = new String[fields.length - 2];
				for (int i = 0; i < params.length; i++) {
					params[i] = fields[i + 2].trim();
				}
				orders.add(new Order(fields[0].trim(), fields[1].trim(), params));
			}
		} finally {
			// Closed even when a bad line aborts the load.
			in.close();
		}
		return orders;
	}
}

/*
 * Records per-photo processing results in an embedded H2 database, keyed by folder path plus file
 * name, so later runs can tell which photos already succeeded.
 */
package calvaRo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 照片处理记录，存于工作目录下的H2数据库文件 calvaRo.mv.db
 */
public class LogUtil {
	/**
	 * The path is relative, so the database file sits in whatever directory the JVM starts in, and
	 * all runs and tests started there share one log.
	 */
	private static final String DB_URL = "jdbc:h2:./calvaRo";
	
	private static Connection getConnection() throws Exception {
		Connection conn = DriverManager.getConnection(DB_URL, "sa", "");
		Statement st = conn.createStatement();
		// Creating the table on every connection spares callers any setup step.
		st.execute("CREATE TABLE IF NOT EXISTS PICLOG(FILEPATH VARCHAR, FILENAME VARCHAR, STATUS VARCHAR(1), MESSAGE VARCHAR, LOGTIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
		st.close();
		return conn;
	}
	
	/**
	 * 该文件夹下的该文件是否已处理成功(状态为"1")
	 */
	public static boolean findPiclog(String filepath, String filename) throws Exception {
		try (Connection conn = getConnection();
				PreparedStatement ps = conn.prepareStatement(
						"SELECT COUNT(*) FROM PICLOG WHERE FILEPATH = ? AND FILENAME = ? AND STATUS = '1'")) {
			ps.setString(1, filepath);
			ps.setString(2, filename);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1) > 0;
			}
		}
	}
	
	/**
	 * 处理记录入库
	 */
	public static void SavePiclog(String filepath, String filename, String status, String message) throws Exception {
		// Always inserts and never updates, so one photo can gather several rows; LOGTIME is
		// filled by the column default.
		try (Connection conn = getConnection();
				PreparedStatement ps = conn.prepareStatement(
						"INSERT INTO PICLOG(FILEPATH, FILENAME, STATUS, MESSAGE) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, filepath);
			ps.setString(2, filename);
			ps.setString(3, status);
			ps.setString(4, message);
			ps.executeUpdate();
		}
	}
}

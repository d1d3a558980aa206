/*
 * Shows a window where the user picks a source folder and a target folder and starts a batch
 * conversion of the photos in them. The Start button checks both fields, then calls handleFolder
 * with tmp and target roots inside the target folder. handleFolder walks the source tree,
 * mirroring each folder name under both roots, and hands every plain file to the static
 * CalvaRo.fix1Photo. Progress text goes through say into the static text area, which the last
 * built window owns.
 */
package calvaRo;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ConsoleUI {
	JPanel container;
	private JFrame frame;
	/**
	 * Static so that say, called from the static handleFolder, can reach it without a window
	 * reference.
	 */
	private static JTextArea textArea;
	private JTextField tf_Source;
	private JTextField tf_Target;
	private JButton btn_selectSourceDic;
	private JButton btn_selectTargetDic;
	private JButton btn_Start;
	private JButton btn_reset;
	
	int ROM;
	String sum;
	 
	/**
	 * Replaces the text instead of appending, so only the latest status is visible; before
	 * initialize has run, textArea is null and the call does nothing.
	 */
	public static void say(String smth) {
		if (textArea != null) {
			textArea.setText(smth);
		}
	}

	/**
	 * The window is built and shown on the Swing event thread through invokeLater.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ConsoleUI window = new ConsoleUI();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public ConsoleUI() {
		initialize();
	}

	private void initialize() {
		
		// Null layout: each component below is placed by setBounds in absolute pixels inside the
		// 650 by 360 frame.
		frame = new JFrame("照片批量转换");
		frame.setBounds(100, 100, 650, 360);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(null);

		btn_selectSourceDic = new JButton("选择文件夹");
		tf_Source = new JTextField("D:\\WorkSpaces\\SScardPhoto\\案例照片1");
		btn_selectSourceDic.setBounds(40, 40, 120, 23);
		frame.getContentPane().add(btn_selectSourceDic);
		tf_Source.setBounds(180, 40, 400, 23);
		frame.getContentPane().add(tf_Source);
		tf_Source.setColumns(10);
		
		
		btn_selectSourceDic.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				// 设置只能选择到文件夹
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				
				fileChooser.setDialogTitle("请选择要处理的照片文件夹...");
				fileChooser.setApproveButtonText("确定");
				// showOpenDialog blocks until the chooser closes; cancelling leaves the field and
				// title unchanged.
				int result = fileChooser.showOpenDialog(frame);
				if (result == JFileChooser.APPROVE_OPTION) {
					String path = fileChooser.getSelectedFile().getPath();
					frame.setTitle("正在处理" + path);
					tf_Source.setText(path);
				}
			}
		});


		btn_selectTargetDic = new JButton("选择文件夹");
		tf_Target = new JTextField("E:\\");
		btn_selectTargetDic.setBounds(40, 80, 120, 23);
		frame.getContentPane().add(btn_selectTargetDic);
		tf_Target.setBounds(180, 80, 400, 23);
		frame.getContentPane().add(tf_Target);
		tf_Target.setColumns(10);


		btn_selectTargetDic.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setDialogTitle("请选择要处理的照片文件夹...");
				fileChooser.setApproveButtonText("确定");

				int result = fileChooser.showOpenDialog(frame);
				if (result == JFileChooser.APPROVE_OPTION) {
					String path = fileChooser.getSelectedFile().getPath();
					tf_Target.setText(path);
				}
			}
		});


		btn_Start = new JButton("开始");
		btn_Start.setBounds(170, 120, 93, 23);
		frame.getContentPane().add(btn_Start);
		// The listener reads btn_reset, which is only assigned further down; it is set by the time
		// any click can arrive, after initialize returns.
		btn_Start.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only fully empty fields are rejected, and focus moves to the first empty one.
				if ("".equals(tf_Source.getText())) {
					tf_Source.requestFocus();
					return;
				}
				if ("".equals(tf_Target.getText())) {
					tf_Target.requestFocus();
					return;
				}
				
				// Reset stays disabled during the run and is re-enabled both after a normal return
				// and after an exception, since the catch swallows it.
				btn_reset.setEnabled(false);
				try {
					// tmp and target are made inside the target folder: the default E:\ gives E:\tmp
					// and E:\target.
					handleFolder(tf_Source.getText(), 
							tf_Target.getText() + File.separator + "tmp",
							tf_Target.getText() + File.separator + "target");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				btn_reset.setEnabled(true);
			}
		});


		btn_reset = new JButton("重置");
		btn_reset.setBounds(370, 120, 93, 23);
		frame.getContentPane().add(btn_reset);
		btn_reset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tf_Source.setText("");
				tf_Target.setText("");
				textArea.setText("");
				frame.setTitle("照片批量转换");
			}
		});
		
		//滚动栏
		textArea = new JTextArea();
		JScrollPane scroll = new JScrollPane(textArea);
		//setBounds设置相对父节点的位置和大小
		scroll.setBounds(40, 160, 540, 140);
		
		//控制滚动条显示与隐藏
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		frame.getContentPane().add(scroll);
	}
	
	/**
	 * Mirrors the last folder name under both roots. For example, source D:\a\photos with tmp root
	 * E:\tmp writes to E:\tmp\photos. Paths are split on File.separator.
	 */
	public static void handleFolder(String sourcePath, String tmpPath, String targetPath) throws Exception {
		
		// A source ending in a separator gives an empty foldername, so files land straight in the
		// two roots.
		int vpos = sourcePath.lastIndexOf(File.separator);
		String foldername = sourcePath.substring(vpos + 1);
		String vtempfolder = tmpPath + File.separator + foldername;
		String vtargetfolder = targetPath + File.separator + foldername;
    	// Both mirror folders are made up front, even when the source folder turns out not to
    	// exist.
    	File file=new File(vtempfolder);    
    	//如果文件夹不存在则创建    
    	if(!file.exists()  && !file .isDirectory())      
    	{       
    	    file.mkdirs();    
    	} 
    	file=new File(vtargetfolder);    
    	//如果文件夹不存在则创建    
    	if(!file.exists()  && !file .isDirectory())      
    	{       
    	    file.mkdirs();    
    	} 

    	file = new File(sourcePath);
    	if (file.exists()) {
			// listFiles gives no set order, so photos run in whatever order the file system
			// returns them.
			File[] files = file.listFiles();
			for (File file2 : files) {
				if (! file2.isDirectory()) {
					String vstr = sourcePath + File.separator + file2.getName();
					say("正在处理照片" + vstr);
					// fix1Photo logs per-photo failures inside its own try, so one bad photo does
					// not stop the walk.
					CalvaRo.fix1Photo(vstr, vtempfolder, vtargetfolder);
				}
				else {
					String vstr = file2.getAbsolutePath();
					say("正在处理文件" + vstr);
					// Recursion nests the mirror: subfolder D:\a\photos\x with roots E:\tmp\photos
					// and E:\target\photos writes to E:\tmp\photos\x and E:\target\photos\x.
					handleFolder(vstr, vtempfolder, vtargetfolder);
				}
			}
    	}
	}
}

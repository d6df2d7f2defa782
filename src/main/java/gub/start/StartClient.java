/*
 * Applies pending updates and then starts the application. Each regular file under an "update"
 * folder in the working directory is copied to the same relative place in that directory and then
 * deleted. The working directory comes from the curDir system property, or the process directory
 * if it is unset. Updating runs first, so copied files are in place before the static main of
 * gub.GUB is called reflectively with the same arguments.
 */
package gub.start;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class StartClient {

	private StartClient(){
		
	}
	
	public static void main(String[] args){
		updateClient();
		try{
			Class clazz=Class.forName("gub.GUB");
			String[] argTypes=new String[0];
			// argTypes.getClass() is String[].class, which matches the main(String[]) signature.
			Method m=clazz.getMethod("main", argTypes.getClass());
			// Wrapping args in an Object[] passes the whole array as the single main parameter
			// instead of spreading it as separate arguments.
			m.invoke(null,new Object[]{args});
		}catch (Throwable t){
			t.printStackTrace();
		}
	}
	
	public static String getCurrentDir(){
		String curDir=System.getProperty("curDir",".");
		curDir=new File(curDir).getAbsolutePath();
		// For example, "." resolved against /home/app becomes "/home/app/.", which is trimmed to
		// "/home/app".
		if(curDir.endsWith(File.separator+".")){
			curDir=curDir.substring(0,curDir.length()-2);
		}
		if(curDir.endsWith(File.separator)){
			curDir=curDir.substring(0,curDir.length()-1);
		}
		return curDir;
	}
	
	public static void updateClient(){
		File updateDir=new File(getCurrentDir()+File.separator+"update");
		if(updateDir.exists()){
			updateClientDireectory(updateDir,getCurrentDir());
		}
	}
	
	public static void updateClientDireectory(File updateDir,String targetDir){
		if(updateDir.exists()){
			File[] files=updateDir.listFiles();
			for(int i=0;i<files.length;i++){
				if(files[i].isFile()){
					try{
						copyFile(files[i].getPath(),targetDir+File.separator+files[i].getName());
						// The source is deleted only after a successful copy; on IOException it
						// stays in the update folder.
						files[i].delete();
					}catch (IOException e){
						e.printStackTrace();
					}
				}else if(files[i].isDirectory()){
					// Recursion mirrors each subfolder under the target directory, and copyFile
					// creates any missing parent folders.
					updateClientDireectory(files[i],targetDir+File.separator+files[i].getName());
				}
			}
		}
	}
	
	public static void copyFile(String srcPath,String destPath)  throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		byte[] buffer = new byte[2048];
		int read = 0;
		
		File destFile = new File(destPath);
		
		//目标目录不存在则先创建目录
		File parentDir = new File(destFile.getParent());
		if( !parentDir.exists() ){
			parentDir.mkdirs();
		}
		try{
			in = new BufferedInputStream(new FileInputStream(srcPath));
			out = new BufferedOutputStream(new FileOutputStream(destPath));
			while ( (read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			out.flush();
		}finally{
			try{
				if (in != null)
					in.close();
			}catch(Throwable e){
			}
			try{
				if (out != null){
					out.flush();
					out.close();
				}
			}catch(Throwable e){
			}
		}
	}
	
}

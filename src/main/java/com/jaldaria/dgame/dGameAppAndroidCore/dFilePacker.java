/*
 * Loads a packed archive asset fully into memory, indexes its entries by name and hands out each
 * entry as a stream over the one shared buffer. LoadFromFile checks a big-endian magic value,
 * reads a header and an entry table, and, if SetPassword ran earlier, XORs each entry's bytes in
 * place with the repeating key, so the password must be set before loading. GetFile locates an
 * entry at header size plus its start offset.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class dFilePacker 
{
	/**
	 * Big-endian read cursor over m_data; every read starts at pos and advances it past the bytes
	 * consumed.
	 */
	class dByteArray
    {
		public byte[] m_data;
	    public int pos;
	    public int ReadInt()
	    {
	    	// Example: bytes 00 00 01 02 give 258, and pos moves on by 4.
	    	int ret = 	(((m_data[pos+0]&0xff)<<24)|
	    			 ((m_data[pos+1]&0xff)<<16)|
	    			 ((m_data[pos+2]&0xff)<<8)|
	    			 ((m_data[pos+3]&0xff)<<0))
	    			 ;
	    	pos += 4;
	    	return ret;
	    }
	    public int ReadUnsignedShort()
	    {
	    	int ret = 	(((m_data[pos+0]&0xff)<<8)|
	    			 ((m_data[pos+1]&0xff)<<0))
	    			 ;
	    	pos += 2;
	    	return ret;
	    }
	    public String ReadString()
	    {
	    	int len = ReadUnsignedShort();
	    	// A two-byte length prefix is followed by that many bytes, each turned into one char.
	    	char[] str = new char[len];
	    	for(int i=0;i<len;i++)
	    		str[i] = (char)(m_data[i+pos]);
	    	
	    	String ret = String.copyValueOf(str);
	    	pos += len;
	    	return ret;
	    }
    }

	class FILE_OBJ
	{
		public int startOffset;
		public int size;
		public int fileCrc;
		public int fileDate;
		public int fileExt ;
		public int fileFlag;
		public String fileName;
	}
	
	protected dByteArray m_byteArray = new dByteArray();
	protected HashMap<String, FILE_OBJ> m_mapFile = new HashMap<String, FILE_OBJ>();
	/**
	 * Key bytes held as unsigned values 0 to 255; null means entries are left as stored.
	 */
	protected int[] m_pPasswordKey;
	/**
	 * Added to every entry's startOffset to reach its data in the buffer.
	 */
	protected int	m_nHeaderSize; 
	
	public boolean LoadFromFile(String fileName)
	{
		try 
		{
			InputStream is=dGameAppAndroidActivity.Instance.getResources().getAssets().open(fileName);

			m_byteArray.m_data = new byte[is.available()];
			new DataInputStream(is).readFully(m_byteArray.m_data);
			is.close();
			m_byteArray.pos = 0;

			// magic number, big-endian
			int magic = m_byteArray.ReadInt();
			if(magic!=0x44474650)
				return false;

			// unused header field
			m_byteArray.ReadInt();
			m_nHeaderSize = m_byteArray.ReadInt();
			int fileNum = m_byteArray.ReadInt();
			for(int i=0;i<fileNum;i++)
			{	
				FILE_OBJ fileObj = new FILE_OBJ();
	            fileObj.fileName = m_byteArray.ReadString();
	            fileObj.size = m_byteArray.ReadInt();
	            fileObj.startOffset = m_byteArray.ReadInt();
	            fileObj.fileCrc = m_byteArray.ReadInt();
	            fileObj.fileDate = m_byteArray.ReadInt();
	            fileObj.fileExt = m_byteArray.ReadInt();
	            fileObj.fileFlag = m_byteArray.ReadInt();

	            m_mapFile.put(fileObj.fileName, fileObj);
	            // The key index restarts at zero for each entry, e.g. with a 3-byte key, byte 4 of
	            // an entry uses key[1].
	            if( m_pPasswordKey!=null )
	            {
	                for(int j=0;j<fileObj.size;j++)
	                	m_byteArray.m_data[j + fileObj.startOffset + m_nHeaderSize] ^= m_pPasswordKey[j % m_pPasswordKey.length];
	            }
			}
			
			return true;
		} 
		catch (Throwable e) 
		{
			// Any failure, including reading past the buffer end, lands here; entries already
			// added stay in the map.
			Log.i("weblog", "file not found " + fileName);
			return false;
		}
	}
	
	public void SetPassword(String password)
	{
		if(password == null)
			m_pPasswordKey = null;
		else 
		{
			try 
			{
				byte[] bpw = password.getBytes("utf-8");
				m_pPasswordKey = new int[bpw.length];
				for(int i=0;i<bpw.length;i++)
					m_pPasswordKey[i] = bpw[i] & 0xff;
			} 
			catch (Throwable e) 
			{
			}
		}
	}
	
    public InputStream GetFile(String fileName)
    {
    	// The name is lowercased before lookup, so stored names only match when they were written
    	// in lowercase.
    	fileName = fileName.toLowerCase();
        FILE_OBJ fileObj = m_mapFile.get(fileName);
        if(fileObj==null)
        {
            Log.i("weblog", "file not found " + fileName);
            return null;
        }
        
        // The stream reads straight from the shared buffer, limited to the entry's size.
        return new ByteArrayInputStream(m_byteArray.m_data, fileObj.startOffset+m_nHeaderSize, fileObj.size);  
    }
}

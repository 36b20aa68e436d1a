package com.lordara.cpv.crl;

import com.lordara.cpv.util.SafeThread;

import java.io.File;
import java.sql.Date;

/**
 * CRL 파일 폴더를 1일 1회 삭제하는 클래스<br>
 */
public class CRLAutoClear extends SafeThread {
	
    /**
     * Only the most recently started thread is kept here.
     */
    static private CRLAutoClear instance = null;

    /** Clear를 위한 CRL 파일 저장 폴더명 */
    private String folderPath = null;
    /** 클래스 정지 여부 */
    private volatile boolean stopRequested = false;
    private static final byte[] stringKeyBytes = new byte[]{14, 113, -104, 83, -28, -7, 31, -46, -65, -12, -8, 66, -48, -54, -6, -9, -30};

   // Decodes an obfuscated string from the key table; the arguments are not used.
   private static String decodeString(int first, int second, int third) {
      byte[] key = stringKeyBytes;
      // The output is always 14 bytes and uses key bytes 4 through 16, the last entry of the
      // table.
      byte[] out = new byte[14];
      int value = 67;
      int index = 4;
      int pos;
      if (key == null) {
         value = index - value - 13;
         index = 4 + 1;
         pos = 0;
      } else {
         pos = 0;
      }

      while(true) {
         out[pos] = (byte)value;
         int next = pos + 1;
         if (pos == 13) {
            return new String(out, 0);
         }

         value = value - key[index] - 13;
         index++;
         pos = next;
      }
   }
    
    /**
     * Initializes a newly created <code>CRLAutoClear</code>.
     *
     *  @param    path    CRL 파일 저장 폴더명
     */
    public CRLAutoClear(String path) {
        super(decodeString(0, 0, 0));
        this.folderPath = path;
    }
    
    /**
     * CRL 파일 폴더 Clear 자동 갱신 쓰레드 시작 <br>
     * 
     */
    public static void startClear(String path) {
        
        // A running instance is flagged to stop before a new one replaces it. Exceptions while
        // stopping are ignored so that the new thread still starts.
        if (instance != null && !instance.stopRequested ) {
            try {
                instance.stopRequested = true;
                Thread.sleep(1500);
                instance.destroy();
                instance = null;
                
            } catch( Exception e ) {
            }
        }
        
        instance = new CRLAutoClear(path);
        instance.setName( decodeString(0, 0, 0) );
        instance.stopRequested = false;
        instance.start();

    }

    /**
     * CRL 파일 폴더 Clear 자동 갱신 쓰레드 종료
     * 
     */
    public static void stopClear() {
        
        // This only sets the flag. The thread leaves its loop after its current 5-second sleep
        // ends.
        if (instance != null )  {
            instance.stopRequested = true;
        }
        
        instance = null;
    }
    
    /**
     * 하위 디렉토리의 모든 파일 및 폴더를 성공적으로 삭제하였는지 여부를 반환.
     * 
     * @param    dir            삭제대상 디렉토리명
     * @param    deleteMe    현재 디렉토리도 삭제할지 여부
     * @return    하위 디렉토리의 모든 파일 및 폴더를 성공적으로 삭제하였는지 여부를 반환
     */
    public boolean folderDelete( String dir, boolean deleteMe ) {

        // Deletion stops at the first entry that cannot be deleted, leaving the rest in place. A
        // null listFiles result is treated as an empty folder. A path that is not a directory is
        // deleted only when deleteMe is true. Exceptions are printed and reported as false.
        try {
            File dirObj = new File( dir );
            
            if ( dirObj.isDirectory() ) {
                File[] fileList = dirObj.listFiles();
                if ( fileList != null && fileList.length > 0 ) {
                    
                    for ( int i = 0; i < fileList.length; i ++ ) {
                        if ( fileList[i].isDirectory() ) {
                            if ( !folderDelete( fileList[i].getAbsolutePath(), true ) ) {
                                return false;
                            }
                        } else {
                            if ( !fileList[i].delete() ) {
                                return false;
                            }
                        }
                    }
                }
            }
            
            //자기 자신의 디렉토리도 삭제할 것인지 여부
            if ( deleteMe ) {
                return dirObj.delete();
            }
            
            return true;
            
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * CRL 파일 폴더 Clear 자동 갱신 쓰레드 시작 <br>
     * 
     */    
    @Override
    public void run() {
        
        // The loop checks every 5 seconds. java.sql.Date.toString gives the local calendar date,
        // so the folder contents are cleared once after each date change while the folder itself
        // is kept.
        while(!this.stopRequested) {
            try {
                Date oldTime = new Date(System.currentTimeMillis());
                // An interrupt lands in the catch below and is ignored, so only stopRequested ends
                // the loop.
                sleep(5000);
                Date newTime = new Date(System.currentTimeMillis());
                
                // 날짜가 바뀌면 초기화한다.
                if (! oldTime.toString().equals(newTime.toString())) {
                    this.folderDelete(this.folderPath, false);
                }
            } catch( Exception e ) {
            }
        }
        
    }
}

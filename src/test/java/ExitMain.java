/**
 * テスト用: 子プロセスでウィンドウを開き、ファイル > 終了 を押す。
 * 終了しなければ 30 秒後に 3 で終わる。
 */
public class ExitMain extends Gui {
  public static void main(String[] args) throws Exception {
    ExitMain m= new ExitMain();
    m.open();
    m.click("ファイル", "終了");
    // The menu should end the process before this; exit code 3 tells the test it did not.
    Thread.sleep(30000);
    System.exit(3);
  }
}

// Stand-in for the Bytedance AppLog SDK (not served): its logger (ILogger), under the name the code uses.
package d.h.b;

public interface i_2 {
    void a(String message, Throwable throwable);
}

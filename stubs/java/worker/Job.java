// Stand-in for the work-runtime job that ResultTask's callback finishes with a code and the job's own state.
package worker;

public class Job {
    public Object state;
    public int code;

    public void finish(int code, Object state) {
        this.code = code;
        this.state = state;
    }
}

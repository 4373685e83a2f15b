package libs.epixx.util;

// Binary mutex guarding the EventDispatcher queue.
public class Semaphore extends java.util.concurrent.Semaphore {
	public Semaphore() {
		super(1);
	}
}

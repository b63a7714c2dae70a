package java.net;

/**
 * A <code>SocketImplFactory</code> that supplies <code>ScSocketImpl</code>
 * instances, which enable TCP keepalives on created sockets.
 */
public class ScSocketImplFactory implements SocketImplFactory {
    /**
     * Creates a new keepalive-enabled <code>SocketImpl</code>.
     * @return  a new <code>ScSocketImpl</code>.
     */ 
    public SocketImpl createSocketImpl() {
	// Each call returns a new impl, so every socket built through this factory gets keepalives
	// enabled at creation.
	return new ScSocketImpl();
    }
}

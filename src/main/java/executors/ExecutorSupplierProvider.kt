package executors

/** Gives the executors the animated factory decodes on. */
interface ExecutorSupplierProvider

// Maven never puts an artifact of type aar on a class path: unpack each AAR under target/aars/,
// point the artifact at its classes.jar and let it join the class paths of kotlinc, javac and surefire.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = new File(project.build.directory, 'aars')
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'
handler.language = 'java'
handler.addedToClasspath = true
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(base, "${a.groupId}_${a.artifactId}")
    def jar = new File(dir, 'classes.jar')
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != a.file.path) {
        dir.deleteDir()
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { o -> o << zip.getInputStream(e) }
            }
        }
        if (!jar.exists()) new ZipOutputStream(new FileOutputStream(jar)).close()
        stamp.text = a.file.path
    }
    a.artifactHandler = handler
    a.file = jar
}

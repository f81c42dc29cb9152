import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator;

import java.io.File;

/**
 * Uses the generator as a library, on the stand-in compiler installation in stubs/. Run from the
 * repository root, after the build:
 * java -cp target/builddefinitions-generator.jar examples/LibraryExample.java <cache-folder>
 */
public class LibraryExample {
	public static void main(String[] args) throws Exception {
		File repositoryRoot = new File("").getAbsoluteFile();
		BuildDefinitionsGenerator generator = new BuildDefinitionsGenerator(repositoryRoot, new File(args[0]));
		BuildDefinitionsGenerator.ISAFamilyDescriptor family = new BuildDefinitionsGenerator.ISAFamilyDescriptor("abc", "ABC Family");
		
		System.out.println("family: " + generator.generateFamilyDefinitionFile(family));
		System.out.println("tool:   " + generator.generateToolDefinitionFile(new File(repositoryRoot, "stubs/abc-compiler"), "clabc", "7.4.2", family, null));
	}
}
